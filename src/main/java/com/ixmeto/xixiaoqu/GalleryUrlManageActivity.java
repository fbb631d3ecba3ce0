/*
 * The image viewer. onCreate turns the "galleries" extra into GalleryImageEntity items and builds
 * a pager that loads each image from rootURL plus its path. showCaption sets the caption and the
 * delete button for the current page. Deleting asks for confirmation, then a worker thread posts
 * the image id to the activity or group delete service chosen by fromFlag. On success the handler
 * removes the item, rebuilds the pages, flags the matching album for reload, and closes the viewer
 * when no image is left. The static fields carry the viewer's rights from the album that opened
 * it.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.dialog.CommonConfirmDialog;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.ServiceURL;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The image viewer: swipes through the "galleries" list, starting at "selectedItem", and shows each
 * image's title, author and time. Posts and votes (GalleryUrlActivity) send paths relative to
 * "rootURL"; the albums send full URLs plus "fromFlag" (true = activity album, false = group album),
 * and there the uploader, a group manager or the activity's founder may delete the shown image.
 */
public class GalleryUrlManageActivity extends BaseActivity {
	/** The viewer's level in the group whose album was opened last (set by the group albums). */
	public static String currentUserLevelForGroup;
	/** The group of the activity whose album was opened last (set by the activity albums). */
	public static String fid;
	/** The founder of the activity whose album was opened last (set by ActivityPhotoV2Activity). */
	public static String activityFounderId;

	/**
	 * Owned by this screen; it shrinks by one on each successful delete, and the pager's count
	 * follows it.
	 */
	private List<GalleryImageEntity> galleries = new ArrayList<GalleryImageEntity>();
	private String rootURL, uid;
	/**
	 * isAlbum records whether "fromFlag" was sent at all, and deleting is possible only when it is
	 * true. fromFlag then picks activity (true) or group (false) for both the rights and the
	 * delete service.
	 */
	private boolean isAlbum, fromFlag;
	private ViewPager pager;
	private TextView indexView, captionView;
	private Button deleteButton;
	private CommonConfirmDialog deleteDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_url_manage);
		Intent intent = getIntent();
		// A missing rootURL becomes "", so album paths that are already full URLs are used as
		// sent.
		rootURL = intent.getStringExtra("rootURL") == null ? "" : intent.getStringExtra("rootURL");
		isAlbum = intent.hasExtra("fromFlag");
		fromFlag = intent.getBooleanExtra("fromFlag", false);
		uid = SharedPreferencesTools.getInstance(this).getValue("uid");
		// Items may be entities or plain paths; both become entities, so the pager and caption
		// code handle a single type.
		List<?> extra = (List<?>) intent.getSerializableExtra("galleries");
		for (Object item : extra) {
			if (item instanceof GalleryImageEntity) {
				galleries.add((GalleryImageEntity) item);
			} else { // TieziAdapter sends the bare paths
				GalleryImageEntity image = new GalleryImageEntity();
				image.setPath(String.valueOf(item));
				galleries.add(image);
			}
		}
		indexView = (TextView) findViewById(R.id.gallery_url_index);
		captionView = (TextView) findViewById(R.id.gallery_url_caption);
		deleteButton = (Button) findViewById(R.id.gallery_url_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog = new CommonConfirmDialog(GalleryUrlManageActivity.this, R.style.MyDialogStyle,
						new CommonConfirmDialog.ConfirmListener() {
							@Override
							public void confirm() {
								deleteDialog.dismiss();
								// The page is read when the delete is confirmed, so the image
								// deleted is the one shown at that moment.
								requestDelete(galleries.get(pager.getCurrentItem()));
							}
						});
				displayDialog(deleteDialog);
			}
		});
		pager = (ViewPager) findViewById(R.id.gallery_url_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return galleries.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(GalleryUrlManageActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Each page loads rootURL + path: a post root joined to a relative path, or ""
				// joined to a full album URL.
				XixiaoquUtils.displayActivityImage(rootURL + galleries.get(position).getPath(), imageView);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// pages are rebuilt after a delete
				return POSITION_NONE;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCaption(position);
			}
		});
		int selectedItem = intent.getIntExtra("selectedItem", 0);
		pager.setCurrentItem(selectedItem);
		// The caption for the start page is set directly here; later pages get theirs through
		// onPageSelected.
		showCaption(selectedItem);
	}

	/**
	 * Shows "n/total" (position 2 of 5 gives "3/5") and joins the non-empty title, nickname and
	 * time with two spaces. It also decides whether the delete button shows for this image.
	 */
	private void showCaption(int position) {
		GalleryImageEntity image = galleries.get(position);
		indexView.setText((position + 1) + "/" + galleries.size());
		StringBuilder caption = new StringBuilder();
		for (String part : new String[] { image.getTitle(), image.getNickName(), image.getAddTime() }) {
			if (part != null && !part.isEmpty()) {
				caption.append(caption.length() > 0 ? "  " : "").append(part);
			}
		}
		captionView.setText(caption);
		// In an activity album the founder counts as manager; in a group album a manager or
		// administrator level does.
		boolean isManager = fromFlag ? uid.equals(activityFounderId)
				: ForumLevel.MANAGER.equals(currentUserLevelForGroup)
						|| ForumLevel.ADMINISTRATOR.equals(currentUserLevelForGroup);
		// Delete shows only in an album, for a signed-in user with a non-empty uid, who either
		// uploaded this image or manages the album. For example, a plain group member viewing
		// someone else's photo sees no button.
		boolean canDelete = isAlbum && !uid.isEmpty() && (uid.equals(image.getUid()) || isManager);
		deleteButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
	}

	private void requestDelete(final GalleryImageEntity image) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// One image id per request, sent as "iids".
				params.put("iids", image.getId());
				params.put("uid", uid);
				String result = HttpTools.getData(params, fromFlag
						? ServiceURL.DELETE_ACTIVITY_GALLERY_IMAGES
						: ServiceURL.DELETE_GROUP_GALLERY_IMAGES);
				try {
					// Only status "1" removes the image. Any other status, or a reply that is not
					// JSON, shows the failure toast.
					if (new JSONObject(result).getString("status").equals("1")) {
						handler.obtainMessage(1, image).sendToTarget();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(HandlerConstants.ERROR);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Removes the entity that came with the message. Because getItemPosition returns
				// POSITION_NONE, notifyDataSetChanged makes the pager rebuild all its pages.
				galleries.remove(msg.obj);
				pager.getAdapter().notifyDataSetChanged();
				// Sets isNeedRefresh on the album type that matches fromFlag.
				if (fromFlag) {
					ActivityPhotoV2Activity.isNeedRefresh = true;
				} else {
					GroupPhototV2Activity.isNeedRefresh = true;
				}
				Toast.makeText(GalleryUrlManageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// With the last image gone there is nothing to caption, so the viewer closes
				// before showCaption would index an empty list.
				if (galleries.isEmpty()) {
					finish();
					return;
				}
				// Recaptions whatever page the pager shows after the removal.
				showCaption(pager.getCurrentItem());
			} else if (msg.what == HandlerConstants.ERROR) {
				Toast.makeText(GalleryUrlManageActivity.this, "删除失败，请检查网络！", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
