/*
 * Fetches a group's album on a worker thread. It fills the wall's URL list and the shared static
 * entity list in the same order, then messages the wall's handler so that paging starts on the
 * handler's thread.
 */
package com.ixmeto.xixiaoqu.ui.waterphoto;

import android.content.Context;
import android.util.AttributeSet;

import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.utils.DateUtils;
import com.ixmeto.xixiaoqu.utils.HttpTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo wall of a group album: loads the group's galleries (fid) and puts rootURL before each
 * image path.
 */
public class ShetuanWaterView extends GalleryWaterScrollView {

	public ShetuanWaterView(Context context) {
		super(context);
	}

	public ShetuanWaterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShetuanWaterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initGalleries(final String fid) {
		// Cleared on the calling thread before the worker starts, so a previous album's entries
		// are dropped before new ones are appended.
		ImageContainer.publicGalleryImages.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("fid", fid);
				// HttpTools blocks, hence the worker thread; on failure it answers "error" rather
				// than null.
				galleryInfos = HttpTools.getData(params,
						"http://test.example/service/v22/appgroupservice.php?action=get_galleries");
				if (galleryInfos != null && !galleryInfos.equals("error")) {
					try {
						JSONObject galleryInfo = new JSONObject(galleryInfos);
						// Any other status adds nothing, but the message below is still sent, so
						// the tips text appears.
						if (galleryInfo.getString("status").equals("1")) {
							JSONArray galleryImages = galleryInfo.getJSONArray("images");
							galleryImageData.setGalleryCount(galleryInfo.getInt("gallery_count"));
							for (int i = 0; i < galleryImages.length(); i++) {
								JSONObject imageObject = galleryImages.optJSONObject(i);
								// rootURL must be set before this runs, since the worker reads it
								// here.
								String path = rootURL + imageObject.getString("path");
								galleryImageData.addImage(path);
								GalleryImageEntity entity = new GalleryImageEntity();
								entity.setPath(path);
								entity.setTitle(imageObject.getString("title"));
								entity.setUid(imageObject.getString("uid"));
								entity.setId(imageObject.getString("iid"));
								entity.setUserIcon(imageObject.getString("iconpath"));
								entity.setNickName(imageObject.getString("nickname"));
								entity.setAddTime(DateUtils.getDateStringFromTime(imageObject
										.getString("addtime")));
								ImageContainer.publicGalleryImages.add(entity);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sent alike after success, a failed request or a parse error.
				handler.sendEmptyMessage(2);
			}
		}).start();
	}
}
