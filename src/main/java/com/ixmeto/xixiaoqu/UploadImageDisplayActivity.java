/*
 * Lets the user pick up to nine images, shows them in a grid and uploads them with a title. The
 * fromActivity extra decides whether the upload goes to an activity gallery or a group gallery. A
 * picker result replaces both the grid contents and addedGalleries, and rebuildImageData turns
 * that list into the arr JSON array of Base64 images. Publishing posts arr from a background
 * thread. The handler then either finishes the screen and flags the matching photo page for
 * refresh, or re-enables the publish button.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.adapter.GalleryAdapter;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.MyGridView;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadImageDisplayActivity extends BaseActivity {

	private ImageView backBtnView;
	private TextView publishView;
	private TextView imageTitleView;
	private MyGridView addGalleryView;
	private GalleryAdapter galleryAdapter;
	private String aid;
	private String fid;
	private String uid;
	/**
	 * False sends publishing to the group upload; true sends it to the activity upload and sets
	 * the activity photo page's refresh flag on success.
	 */
	private boolean fromActivity = false;// 默认为社区的照片更新
	/**
	 * Passed to the grid adapter and starts with a single flagged placeholder, which the click
	 * handler treats as the add button when it sits last.
	 */
	List<GalleryImageEntity> galleries = new ArrayList<GalleryImageEntity>();
	/**
	 * Holds only the images the user picked; rebuildImageData encodes this list, not galleries.
	 */
	private List<GalleryImageEntity> addedGalleries = new ArrayList<GalleryImageEntity>();
	/**
	 * Scratch list handed to the adapter after a pick: the picked images followed by a new
	 * placeholder.
	 */
	private List<GalleryImageEntity> addedTempGalleries = new ArrayList<GalleryImageEntity>();
	/**
	 * Upload payload with one object per image, holding a decodeData Base64 string; it is null
	 * until the first pick.
	 */
	JSONArray arr;
	/**
	 * Last picker result, passed back as the default selection so the picker reopens with the same
	 * images checked.
	 */
	private ArrayList<String> mSelectPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.upload_display);

		Intent intent = getIntent();
		aid = intent.getStringExtra("aid");
		fid = intent.getStringExtra("fid");
		uid = intent.getStringExtra("uid");

		fromActivity = intent.getBooleanExtra("fromActivity", false);

		backBtnView = (ImageView) this.findViewById(R.id.detailback);
		publishView = (TextView) this.findViewById(R.id.publish);
		backBtnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UploadImageDisplayActivity.this.finish();
			}
		});

		publishView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 此处进行判断上传哪个请求
				publishView.setClickable(false);
				// The button was just made unclickable to block repeated uploads. Only a failed
				// upload (handler message 2) makes it clickable again, while success finishes the
				// screen.
				if (fromActivity) {
					requestUploadActiviesImages();
				} else {
					uploadGroupGalleries();
				}
			}
		});

		imageTitleView = (TextView) this.findViewById(R.id.imageTitle);

		addGalleryView = (MyGridView) this.findViewById(R.id.gallery_view);
		GalleryImageEntity hackGallery = new GalleryImageEntity();
		// This flagged entry ends the list, and a click on the last position opens the picker.
		hackGallery.setIsHack(true);
		galleries.add(hackGallery);
		galleryAdapter = new GalleryAdapter(
				UploadImageDisplayActivity.this,
				galleries,
				new GalleryAdapter.DeleteListener() {
					@Override
					public void delete(String path) {

						// Removes the first entry whose path matches, then stops; the break also
						// keeps the for-each from continuing over a list it just changed.
						for (GalleryImageEntity entity : galleries) {
							if (path.equals(entity.getPath())) {
								galleries.remove(entity);
								galleryAdapter.notifyDataSetChanged();
								break;
							}
						}

						// Also drops the image from the upload set and re-encodes arr, so a
						// deleted image is not sent.
						for (GalleryImageEntity entity : addedGalleries) {
							if (path.equals(entity.getPath())) {
								addedGalleries.remove(entity);
								rebuildImageData();
								break;
							}
						}

					}
				});

		addGalleryView.setAdapter(galleryAdapter);
		addGalleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击最后一个（添加）图标时打开图片选择
				if (position == galleries.size() - 1) {
					/**
					 * 最大图片选择数量
					 */
					int mMaxNum = 9;
					boolean showCamera = true;
					int selectedMode = MultiImageSelectorActivity.MODE_MULTI;
					Intent intent = new Intent(UploadImageDisplayActivity.this,
							MultiImageSelectorActivity.class);
					// 是否显示调用相机拍照
					intent.putExtra("show_camera", showCamera);
					// 最大图片选择数量
					intent.putExtra("max_select_count", mMaxNum);
					// 设置模式：多选
					intent.putExtra("select_count_mode", selectedMode);
					// 默认选择
					if (mSelectPath != null && mSelectPath.size() > 0) {
						intent.putExtra("default_list", mSelectPath);
					}
					// Request code 200 ties the picker's answer to the check in onActivityResult.
					startActivityForResult(intent, 200);
				}

			}
		});

	}

	private void requestUploadActiviesImages() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				String url = "http://test.service.example/service/v22/appactivityservice.php?action=upload_gallery_image";

				Map<String, String> params = new HashMap<String, String>();
				params.put("aid", aid);
				params.put("title", imageTitleView.getText().toString());
				// An empty title is replaced by a default activity-photo title before sending.
				if (imageTitleView.getText().toString().isEmpty()) {
					params.put("title", "活动照片");
				}
				params.put("uid", uid);
				params.put("fid", fid);
				// image_data is left out when nothing was picked or every image failed to encode,
				// so the request then carries only the title and ids.
				if (arr != null && arr.length() != 0) {
					params.put("image_data", arr.toString());
				}

				String result = HttpTools.getData(params, url);

				// Any reply other than the string "error" counts as success, including an empty
				// one.
				if (!result.equals("error")) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}

			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 200 && resultCode == RESULT_OK) {
			// The picker returns the whole selection, so earlier picks are discarded rather than
			// merged.
			mSelectPath = data.getStringArrayListExtra("select_result");
			addedGalleries.clear();

			// 先移除已显示的图片和最后一个图标
			while (galleryAdapter.getCount() > 0) {
				// Empties the adapter from the end, old placeholder included, so the new list can
				// be added in full.
				galleryAdapter.removeImage(galleryAdapter.getCount() - 1);
			}

			addedTempGalleries.clear();
			// Example: picking three images gives addedGalleries three entries and
			// addedTempGalleries four, the fourth being the new placeholder.
			for (String imageFilePath : mSelectPath) {
				GalleryImageEntity item = new GalleryImageEntity();
				item.setPath(imageFilePath);
				addedGalleries.add(item);

				addedTempGalleries.add(item);

			}

			// 最后添加一个图标
			GalleryImageEntity hackGallery = new GalleryImageEntity();
			hackGallery.setIsHack(true);
			addedTempGalleries.add(hackGallery);

			galleryAdapter.addNewImages(addedTempGalleries);

			// Re-encodes at once on the main thread, so arr matches the new selection before
			// publish is pressed.
			rebuildImageData();

		}
	}

	// 压缩图片并转为Base64，准备上传数据
	private void rebuildImageData() {
		// A fresh array on each call mirrors the current addedGalleries. An image whose
		// compression throws is logged and skipped.
		arr = new JSONArray();
		for (final GalleryImageEntity galleryImage : addedGalleries) {
			try {
				String base64ImageCode = XixiaoquUtils
						.compressWithBase64fileForBBS(galleryImage.getPath());

				JSONObject object = new JSONObject();
				object.put("decodeData", base64ImageCode);
				arr.put(object);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread; message 1 is upload success and 2 is failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (fromActivity) {
					// Sets the static refresh flag on the activity photo page class; the other
					// branch sets the same flag on the group photo page class.
					ActivityPhotoV2Activity.isNeedRefresh = true;
				} else {
					GroupPhototV2Activity.isNeedRefresh = true;
				}
				UploadImageDisplayActivity.this.finish();

				break;
			case 2:
				publishView.setClickable(true);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Mirrors requestUploadActiviesImages, but sends no aid and uses a group-photo default title.
	 */
	private void uploadGroupGalleries() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				String url = "http://test.service.example/service/v22/appgroupservice.php?action=upload_gallery_image";

				Map<String, String> params = new HashMap<String, String>();
				params.put("fid", fid);
				params.put("title", imageTitleView.getText().toString());
				if (imageTitleView.getText().toString().isEmpty()) {
					params.put("title", "社团照片");
				}
				params.put("uid", uid);
				if (arr != null && arr.length() != 0) {
					params.put("image_data", arr.toString());
				}

				String result = HttpTools.getData(params, url);

				if (!result.equals("error")) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}

			}
		}).start();
	}

}
