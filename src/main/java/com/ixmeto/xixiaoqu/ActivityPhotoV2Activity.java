/*
 * Shows an activity's photo gallery in a multi-column list and opens a full viewer on item click.
 * initGalleries fetches the gallery JSON on a worker thread and builds a fresh ImageContainer and
 * entity list. It then hands them to the main thread, which replaces the shared static
 * ImageContainer.publicGalleryImages before the adapter is built over that list. The static
 * isNeedRefresh flag makes the next onResume reload. GalleryUrlManageActivity gets the activity's
 * fid and founder id through its static fields and the image list through the Intent.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.ui.waterphoto.ImageContainer;
import com.ixmeto.xixiaoqu.utils.DateUtils;
import com.ixmeto.xixiaoqu.utils.HttpTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动相册
 * 
 */
public class ActivityPhotoV2Activity extends BaseActivity implements
		PLA_AdapterView.OnItemClickListener {
	private MultiColumnListView listView;
	/**
	 * Static so it can be set without a reference to this screen; onResume reloads once and resets
	 * it.
	 */
	public static boolean isNeedRefresh = false;
	private GalleryV2Adapter galleryV2Adapter;
	String uid, aid, fid,founderId;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// galleryImageData here is the container swapped in by the runnable posted just before
			// this message; with no images the previous adapter, if any, is kept.
			case 2:
				if (galleryImageData.getGalleryImages().size() > 0) {
					galleryV2Adapter = new GalleryV2Adapter(
							ActivityPhotoV2Activity.this,
							ImageContainer.publicGalleryImages);
					listView.setAdapter(galleryV2Adapter);
				}
				break;
			default:
				break;
			}
		}
	};
	String galleryInfos = null;
	ImageContainer galleryImageData = new ImageContainer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_galleryv2);
		listView = (MultiColumnListView) this.findViewById(R.id.list);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		aid = intent.getStringExtra("aid");
		fid = intent.getStringExtra("fid");
		founderId=intent.getStringExtra("founderId");
		// Set before any navigation so the gallery viewer sees this activity's ids.
		GalleryUrlManageActivity.fid=fid;
		GalleryUrlManageActivity.activityFounderId=founderId;
		RelativeLayout addPhoto = (RelativeLayout) findViewById(R.id.addphoto_bar);
		addPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityPhotoV2Activity.this,
						UploadImageDisplayActivity.class);
				intent.putExtra("aid", aid);
				intent.putExtra("fid", fid);
				intent.putExtra("uid", uid);
				intent.putExtra("fromActivity", true);
				// Request code 200; the upload screen is told it was opened from an activity.
				startActivityForResult(intent, 200);
			}

		});
		ImageView backBtn = (ImageView) findViewById(R.id.shetuan_photo_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		listView.setOnItemClickListener(this);
		initGalleries();

	}

	/**
	 * 初始化相册
	 */
	public void initGalleries() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Built only on the worker thread and published to the screen fields on the main
				// thread.
				final ImageContainer loadedData = new ImageContainer();
				final List<GalleryImageEntity> loadedImages = new ArrayList<GalleryImageEntity>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("aid", aid);
				galleryInfos = HttpTools
						.getData(map,
								"http://test.campus-api.example/service/v22/appactivityservice.php?action=get_galleries");
				if (galleryInfos != null && !galleryInfos.equals("error")) {
					try {
						JSONObject jsonObject = new JSONObject(galleryInfos);
						// Only status "1" fills the lists; a missing key throws JSONException,
						// caught below, and the empty results are still published.
						if (jsonObject.getString("status") != null
								&& jsonObject.getString("status").equals("1")) {
							JSONArray imageArray = jsonObject
									.getJSONArray("images");
							// Stored as sent by the server, independent of how many images the
							// array holds.
							int gallery_count = jsonObject
									.getInt("gallery_count");
							loadedData.setGalleryCount(gallery_count);
							for (int i = 0; i < imageArray.length(); i++) {
								JSONObject entityObj = imageArray
										.optJSONObject(i);
								// The server gives a relative path; the full URL is built by
								// prefixing the gallery attachment base and stored in both the
								// container and the entity.
								String image = entityObj.getString("path");
								loadedData
										.addImage("http://test.campus-api.example/data/attachment/activity/gallery/"
												+ image);
								GalleryImageEntity entity = new GalleryImageEntity();
								entity.setPath("http://test.campus-api.example/data/attachment/activity/gallery/"
										+ image);
								entity.setTitle(entityObj.getString("title"));
								entity.setId(entityObj.getString("iid"));
								entity.setUid(entityObj.getString("uid"));
								entity.setUserIcon(entityObj
										.getString("iconpath"));
								entity.setNickName(entityObj
										.getString("nickname"));
								entity.setAddTime(DateUtils
										.getDateStringFromTime(entityObj
												.getString("addtime")));
								loadedImages.add(entity);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The shared static list is replaced on the main thread, where the adapter reads
				// it.
				handler.post(new Runnable() {
					@Override
					public void run() {
						galleryImageData = loadedData;
						ImageContainer.publicGalleryImages.clear();
						ImageContainer.publicGalleryImages.addAll(loadedImages);
					}
				});
				// Queued after the posted runnable on the same looper, so the handler sees the new
				// data.
				handler.sendEmptyMessage(2);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isNeedRefresh) {
			initGalleries();
			isNeedRefresh = false;
		}
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		Intent gallerIntent = new Intent(ActivityPhotoV2Activity.this,
				GalleryUrlManageActivity.class);
		gallerIntent.putExtra("selectedItem", position);
		gallerIntent.putExtra("fromFlag", true);
		Bundle bundle = new Bundle();
		// Passes the whole shared list along with the clicked position so the viewer can open at
		// that image.
		bundle.putSerializable("galleries",
				(Serializable) ImageContainer.publicGalleryImages);
		gallerIntent.putExtras(bundle);
		startActivity(gallerIntent);

	}

}
