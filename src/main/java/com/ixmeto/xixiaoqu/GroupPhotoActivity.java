/*
 * Shows a group's photo album in a ShetuanWaterView and lets the user go to the photo upload
 * screen. The group and user values come from intent extras, and the level is also stored in
 * GalleryUrlManageActivity.currentUserLevelForGroup. onResume reloads the album with
 * restoreGallery while isNeedRefresh is true and calls initGalleries otherwise. The add-photo bar
 * starts UploadImageDisplayActivity with request code 200; a RESULT_OK result reloads the album.
 * uploadGalleries sends every photo in addedGalleries as base64 and, when the server does not
 * answer "error", asks the handler to reload.
 */
package com.ixmeto.xixiaoqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.ui.waterphoto.ShetuanWaterView;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category 社团相册主类
 * 
 * */
public class GroupPhotoActivity extends BaseActivity implements
		View.OnClickListener {
	ShetuanWaterView waterPhotoView;
	ImageView shetuan_photo_back;
	/**
	 * Static, so its value outlives this screen; onCreate sets it to true so that the first
	 * onResume does a full reload.
	 */
	public static boolean isNeedRefresh = true;
	TextView textTips;// 提示
	String uid;
	String fid;
	// 类别,title
	String icon, title;
	// 上传所需要的字段
	String level;

	/**
	 * 选择的照片路径
	 */
	private ArrayList<String> mSelectPath;
	
	/**
	 * Photos waiting to be uploaded; uploadGalleries reads only each entry's path.
	 */
	private List<GalleryImageEntity> addedGalleries = new ArrayList<GalleryImageEntity>();
	
	/**
	 * 处理图片上传完毕以后
	 * 
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by uploadGalleries after an upload that did not fail.
			case 1:
				// 刷新列表
				waterPhotoView.restoreGallery(fid);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shetuan_photo);
		// 接收从详情页面传递过来的账号等信息
		Intent intent = this.getIntent();
		uid = intent.getStringExtra("uid");
		fid = intent.getStringExtra("fid");
		icon = intent.getStringExtra("icon");
		title = intent.getStringExtra("title");
		level = intent.getStringExtra("level");
		// Stored in a static field so that GalleryUrlManageActivity can read the user's group
		// level later.
		GalleryUrlManageActivity.currentUserLevelForGroup = level;// 先把当前的权限存储下来
		// 表示需要刷新，第一次进来
		isNeedRefresh = true;

		RelativeLayout addphoto_bar = (RelativeLayout) findViewById(R.id.addphoto_bar);
		addphoto_bar.setOnClickListener(this);
		// 设置返回按钮
		shetuan_photo_back = (ImageView) findViewById(R.id.shetuan_photo_back);
		shetuan_photo_back.setOnClickListener(this);

		waterPhotoView = (ShetuanWaterView) findViewById(R.id.water_scroll_view);
		waterPhotoView
				.setRootURL("http://test.example/data/attachment/group/gallery/");
		textTips = (TextView) findViewById(R.id.tips);
		// The tip shows while the view has no images; the view also receives it at the next step
		// so it can change its visibility itself.
		if (waterPhotoView.imageViewList.size() == 0) {
			textTips.setVisibility(View.VISIBLE);
		} else {
			textTips.setVisibility(View.INVISIBLE);
		}
		waterPhotoView.setTipsView(textTips);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 200 matches the one used when starting UploadImageDisplayActivity in
		// onClick.
		if (requestCode == 200
				&& resultCode == Activity.RESULT_OK) {
			// 刷新列表
			waterPhotoView.restoreGallery(fid);
		}
	}

	/**
	 * 作用： 确认上传后，图片进行上传
	 */
	private void uploadGalleries() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray arr = new JSONArray();
				// A photo that fails to compress is skipped after printing the stack trace, so arr
				// can hold fewer entries than addedGalleries.
				for (GalleryImageEntity galleryImage : addedGalleries) {
					// 获得压缩后放入jsonarray中
					try {
						// 压缩并进行base64编码
						String base64ImageCode = XixiaoquUtils
								.compressWithBase64file(galleryImage.getPath());
						// 压缩完成后就放在jsonobject打包好
						JSONObject object = new JSONObject();
						object.put("decodeData", base64ImageCode);
						arr.put(object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 发起请求
				String url = "http://test.example/service/v22/appgroupservice.php?action=upload_gallery_image";

				Map<String, String> params = new HashMap<String, String>();
				params.put("fid", fid);
				params.put("title", "社团照片");
				params.put("uid", uid);
				// Sends one object per photo, each with a single "decodeData" key; two photos give
				// [{"decodeData":…},{"decodeData":…}].
				params.put("image_data", arr.toString());
				String galleryUploadResult = HttpTools.getData(params, url);
				// 判断结果并进行相应的界面更新
				if (!galleryUploadResult.equals("error")) {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 切换回来的时候得刷新数据，以免在其他地方返回切换回来会使用缓存上的数据而导致信息不一致
		if (isNeedRefresh) {
			waterPhotoView.restoreGallery(fid);// 每次回到这里都需要刷新数据
		} else {
			waterPhotoView.initGalleries(fid);// 跳转回来还是数据所存在的
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addphoto_bar:
			Intent intent = new Intent(GroupPhotoActivity.this,
					UploadImageDisplayActivity.class);
			intent.putExtra("fid", fid);
			intent.putExtra("uid", uid);
			startActivityForResult(intent, 200);
			break;
		case R.id.shetuan_photo_back:
			this.finish();
		}
	}
}
