/*
 * Fills a two-column photo wall with one activity's gallery, using state inherited from
 * GalleryWaterScrollView. restoreGallery clears the image lists, the page counter, the column
 * views and the column heights, then calls initGalleries. initGalleries clears the static
 * ImageContainer.publicGalleryImages and fetches the gallery JSON on a new thread. That thread
 * stores the gallery count and each image URL in galleryImageData, appends a GalleryImageEntity
 * per image to the static list, and then sends message 2 to the inherited handler.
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

public class ActivityWaterView extends GalleryWaterScrollView {

	public ActivityWaterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void restoreGallery(final String businessID) {
		galleryImageData.getGalleryImages().clear();
		imageViewList.clear();
		// Paging restarts from 0 so the reload is not treated as a continuation of the old pages.
		page = 0;
		if (null != getFirstColumn()) {
			getFirstColumn().removeAllViews();
		}
		if (null != getSecondColumn()) {
			getSecondColumn().removeAllViews();
		}
		// The heights are zeroed together with the removed views so the stored heights match the
		// now empty columns.
		setFirstColumnHeight(0);
		setSecondColumnHeight(0);
		initGalleries(businessID);
	}

	@Override
	public void initGalleries(final String businessID) {
		// The shared list is cleared on the calling thread before the worker starts appending, so
		// entries from an earlier load never mix with the new ones.
		ImageContainer.publicGalleryImages.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("aid", businessID);
				galleryInfos = HttpTools.getData(params,
						"http://api.example/service/v22/appactivityservice.php?action=get_galleries");
				// A null reply or the literal "error" skips parsing entirely, but the handler is
				// still signalled below.
				if (null != galleryInfos && !galleryInfos.equals("error")) {
					try {
						JSONObject galleryInfo = new JSONObject(galleryInfos);
						if (galleryInfo.getString("status") != null) {
							// Only status "1" is parsed. Any other status leaves the data empty.
							if (galleryInfo.getString("status").equals("1")) {
								JSONArray galleryImages = galleryInfo
										.getJSONArray("images");
								int galleryCount = galleryInfo
										.getInt("gallery_count");
								galleryImageData.setGalleryCount(galleryCount);
								for (int i = 0; i < galleryImages.length(); i++) {
									JSONObject imageObject = galleryImages
											.optJSONObject(i);
									String imagePath = imageObject
											.getString("path");
									// The server sends a relative path, which is joined to the
									// gallery attachment base. The same full URL goes into both
									// galleryImageData and the entity.
									galleryImageData
											.addImage("http://api.example/data/attachment/activity/gallery/"
													+ imagePath);
									GalleryImageEntity galleryImage = new GalleryImageEntity();
									galleryImage
											.setPath("http://api.example/data/attachment/activity/gallery/"
													+ imagePath);
									galleryImage.setTitle(imageObject
											.getString("title"));
									galleryImage.setId(imageObject
											.getString("iid"));
									galleryImage.setUid(imageObject
											.getString("uid"));
									galleryImage.setUserIcon(imageObject
											.getString("iconpath"));
									galleryImage.setNickName(imageObject
											.getString("nickname"));
									galleryImage.setAddTime(DateUtils
											.getDateStringFromTime(imageObject
													.getString("addtime")));
									ImageContainer.publicGalleryImages
											.add(galleryImage);
								}
							}
						}
					} catch (JSONException e) {
						// A missing field ends the loop at that image. Images added before it
						// remain in both collections.
						e.printStackTrace();
					}
				}
				// This is reached after success, failure and parse errors alike, so the handler
				// must cope with empty data.
				handler.sendEmptyMessage(2);
			}
		}).start();
	}

}
