/*
 * Shows a group's photos in a multi-column MultiColumnListView through GalleryV2Adapter, fetching
 * the album itself. initGalleries downloads the album on a background thread and parses each image
 * into a GalleryImageEntity. It also records the total count and image addresses in
 * galleryImageData, then posts message 2 with the list. The handler copies the list into the
 * static ImageContainer.publicGalleryImages and attaches a new adapter over it. Tapping a photo
 * passes its position and that shared list to GalleryUrlManageActivity. onResume fetches again
 * only while the static isNeedRefresh flag is set.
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

public class GroupPhototV2Activity extends BaseActivity implements
		PLA_AdapterView.OnItemClickListener {

	private String uid;
	private String title;
	private String icon;
	private String level;
	private String fid;
	private MultiColumnListView listView;
	private GalleryV2Adapter galleryV2Adapter;

	/**
	 * 每一次New了以后就会加载数据，所以用静态存储起来 isNeedRefresh = flase
	 * 相册数据没有刚刚变化过，不需要刷新，使用系统之前存储的数据 =true
	 * 表示相册数据发生了变化，使用新的，所以不用考虑以前存储的信息
	 */
	public static boolean isNeedRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_galleryv2);
		listView = (MultiColumnListView) findViewById(R.id.list);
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

		RelativeLayout addPhoto = (RelativeLayout) findViewById(R.id.addphoto_bar);
		addPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupPhototV2Activity.this,
						UploadImageDisplayActivity.class);
				intent.putExtra("fid", fid);
				intent.putExtra("uid", uid);
				// Request code 200 is used when starting UploadImageDisplayActivity, but no
				// onActivityResult appears in this class.
				startActivityForResult(intent, 200);
			}
		});
		ImageView backBtn = (ImageView) findViewById(R.id.shetuan_photo_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupPhototV2Activity.this.finish();
			}
		});
		listView.setOnItemClickListener(this);
		// The first load always happens here; onResume loads again only when isNeedRefresh was set
		// elsewhere.
		initGalleries();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj is the list built in initGalleries; on failure it is empty or partial, and
			// it still replaces the shared list.
			case 2:
				// 先清空之前的数据
				ImageContainer.publicGalleryImages.clear();
				ImageContainer.publicGalleryImages
						.addAll((List<GalleryImageEntity>) msg.obj);
				// Checks galleryImageData, which the fetch thread fills, rather than msg.obj; with
				// no images no new adapter is attached.
				if (galleryImageData.getGalleryImages().size() > 0) {
					galleryV2Adapter = new GalleryV2Adapter(
							GroupPhototV2Activity.this,
							ImageContainer.publicGalleryImages);
					listView.setAdapter(galleryV2Adapter);
				}
				break;
			}
		}
	};
	/**
	 * Holds the last raw response, written from the fetch thread.
	 */
	String galleryInfos = null;
	ImageContainer galleryImageData = new ImageContainer();

	/**
	 * 
	 * @category 获得图片的数组
	 */
	public void initGalleries() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<GalleryImageEntity> images = new ArrayList<GalleryImageEntity>();
				String url = "http://test.example/service/v22/appgroupservice.php?action=get_galleries";

				Map<String, String> params = new HashMap<String, String>();
				params.put("fid", fid);
				galleryInfos = HttpTools.getData(params, url);

				// 判断需要在这里进行判断
				if (galleryInfos != null && !galleryInfos.equals("error")) {
					try {
						JSONObject galleryInfo = new JSONObject(galleryInfos);
						// Only a status of "1" is parsed; any other status posts an empty list.
						if (galleryInfo.getString("status") != null
								&& galleryInfo.getString("status").equals("1")) {
							JSONArray galleryImages = galleryInfo
									.getJSONArray("images");
							// 照片总张数
							int galleryCount = galleryInfo.getInt("gallery_count");
							galleryImageData.setGalleryCount(galleryCount);
							for (int i = 0; i < galleryImages.length(); i++) {
								JSONObject imageObject = galleryImages
										.optJSONObject(i);
								// The relative path is prefixed with the gallery attachment base
								// address, the same prefix the entity gets below.
								String imagePath = imageObject.getString("path");
								// 绑定数据
								galleryImageData
										.addImage("http://test.example/data/attachment/group/gallery/"
												+ imagePath);

								// 填入缓存中
								GalleryImageEntity entity = new GalleryImageEntity();
								entity.setPath("http://test.example/data/attachment/group/gallery/"
										+ imagePath);
								entity.setTitle(imageObject.getString("title"));
								entity.setUid(imageObject.getString("uid"));
								entity.setId(imageObject.getString("iid"));
								entity.setUserIcon(imageObject
										.getString("iconpath"));
								entity.setNickName(imageObject
										.getString("nickname"));
								// addtime is turned into a display string by DateUtils before it
								// is stored.
								entity.setAddTime(DateUtils
										.getDateStringFromTime(imageObject
												.getString("addtime")));
								images.add(entity);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Posted on every path, so the handler always runs after a fetch.
				handler.obtainMessage(2, images).sendToTarget();
			}
		}).start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 切换回来的时候得刷新数据，以免在其他地方返回切换回来会使用缓存上的数据而导致信息不一致
		if (isNeedRefresh) {// 每次回到这里都需要刷新数据
			initGalleries();
			// Cleared after starting the fetch, so later resumes reuse the shown data until the
			// flag is set again.
			isNeedRefresh = false;
		}
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view,
			int position, long id) {
		
		Intent gallerIntent = new Intent(GroupPhototV2Activity.this,
				GalleryUrlManageActivity.class);
		// The position indexes publicGalleryImages, because the adapter is built on that list.
		gallerIntent.putExtra("selectedItem", position);
		gallerIntent.putExtra("fromFlag", false);
		Bundle bundle = new Bundle();
		// Passes the shared list as the "galleries" extra, cast to Serializable.
		bundle.putSerializable("galleries", (Serializable) ImageContainer.publicGalleryImages);
		gallerIntent.putExtras(bundle);
		startActivity(gallerIntent);
	
	}

}
