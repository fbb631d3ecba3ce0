/*
 * Shows an activity's photo album in a waterfall scroll view and lets the user go add photos.
 * onCreate reads uid, aid and fid from the Intent, resets the static isNeedRefresh flag and
 * publishes fid through the static GalleryUrlManageActivity.fid. It then configures waterPhotoView
 * with the gallery root URL and a tips view. onResume either reloads the album for aid with
 * restoreGallery or loads it with initGalleries, depending on isNeedRefresh. Tapping the add bar
 * opens UploadImageDisplayActivity for a result with request code 200, and a RESULT_OK reply
 * reloads the album.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.ui.waterphoto.GalleryWaterScrollView;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动相册
 * 
 */
public class HuodongPhotoActivity extends BaseActivity implements View.OnClickListener{
    ImageView photo_back; //返回
    String uid, aid, fid; //用户ID， 活动ID， 群组ID
    GalleryWaterScrollView waterPhotoView;
    /**
     * Public and static, so it outlives any single instance; onCreate clears it, and onResume
     * reads it to choose between restoreGallery and initGalleries.
     */
    public static boolean isNeedRefresh = false;
    private List<GalleryImageEntity> addedGalleries = new ArrayList<GalleryImageEntity>();
    private ArrayList<String> mSelectPath;
    
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				waterPhotoView.restoreGallery(aid);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

    TextView textTips;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_photoctivity);
		isNeedRefresh = false;
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		aid = intent.getStringExtra("aid");
		fid = intent.getStringExtra("fid");
		// Static assignment, so whatever reads GalleryUrlManageActivity.fid sees the group of the
		// most recently created album screen.
		GalleryUrlManageActivity.fid = fid;
		
		waterPhotoView = (GalleryWaterScrollView) findViewById(R.id.my_scroll_view);
		waterPhotoView.setRootURL("http://test.campus.example/data/attachment/activity/gallery/");
		waterPhotoView.setFromFlag(true);
		
		textTips = (TextView) findViewById(R.id.tips);
		// 0 is View.VISIBLE and 4 is View.INVISIBLE; the same tips view is then handed to
		// waterPhotoView.
		if (waterPhotoView.imageViewList.size() == 0) {
			textTips.setVisibility(0);
		}else {
			textTips.setVisibility(4);
		}
		waterPhotoView.setTipsView(textTips);
		
		photo_back = (ImageView) findViewById(R.id.photo_back);
		photo_back.setOnClickListener(this);
		
		RelativeLayout addphoto_bar = (RelativeLayout) findViewById(R.id.addphoto_bar);
		addphoto_bar.setOnClickListener(this);
	}
	
	/*
	 * 上传根据path解析的图片
	 */
	private void uploadGalleries() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray arr = new JSONArray();
				// An image that fails to compress or encode is logged and left out, so the upload
				// can carry fewer entries than addedGalleries, or an empty array.
				for (GalleryImageEntity galleryImage: addedGalleries) {
					try {
						String base64ImageCode = XixiaoquUtils.compressWithBase64file(galleryImage.getPath());
						JSONObject object = new JSONObject();
						object.put("decodeData", base64ImageCode);
						arr.put(object);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}

				Map<String, String> params = new HashMap<String, String>();
				params.put("aid", aid);
				params.put("title", "活动照片");
				params.put("uid", uid);
				params.put("fid", fid);
				params.put("image_data", arr.toString());

				String strResult = HttpTools.getData(params, "http://test.campus.example/service/v22/appactivityservice.php?action=upload_gallery_image");
				// Only a reply other than "error" triggers the reload through handler message 1; a
				// failed upload sends no message.
				if(!strResult.equals("error")){
					handler.sendEmptyMessage(1);		
				}
			}
		}) .start();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 200 matches the request code used by the add-photo bar in onClick; onActivityResult is
    	// delivered before onResume, which then runs its own load branch as well.
    	if (requestCode == 200 && resultCode == RESULT_OK) {
    		waterPhotoView.restoreGallery(aid);
        }
    }

	@Override
    protected void onResume() {
		super.onResume();
		if (isNeedRefresh) {
			waterPhotoView.restoreGallery(aid);
		} else {
			waterPhotoView.initGalleries(aid);
		}
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_back:
			this.finish();
			break;
		case R.id.addphoto_bar:	
			Intent intent = new Intent(this, UploadImageDisplayActivity.class);
			intent.putExtra("aid", aid);
			intent.putExtra("fid", fid);
			intent.putExtra("uid", uid);
			intent.putExtra("fromActivity", true);
			startActivityForResult(intent, 200);
			break;
		default:
			break;
		}
		
	}
}
