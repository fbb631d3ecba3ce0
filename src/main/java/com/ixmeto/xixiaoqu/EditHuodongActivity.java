/*
 * Turns the inherited creation form into an editor for one existing activity. onCreate finds the
 * form's views and starts a background fetch, whose JSON comes back to editHandler on the UI
 * thread and fills the fields, the chosen tags and the cover. Saving checks the name, disables the
 * save button and collects the fields, group id, cover data and tags on the UI thread. A worker
 * thread then encodes new images and posts everything, and editHandler closes the page on status
 * "1" or re-enables the button and warns. uid, iconData, alltags, galleries and tagIds are
 * inherited.
 */
package com.ixmeto.xixiaoqu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.entity.Organization;
import com.ixmeto.xixiaoqu.entity.Tags;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.ServiceURL;
import com.ixmeto.xixiaoqu.utils.RollViewPager;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits an activity its organiser opened in ActivityManagement (extra "aid"): FoundActivity's form,
 * filled in from fetch_activity_byaid and saved with update_activity. Its organiser list is
 * FoundActivity's static listorg (EditHuodongActivity.listorg names the same list). The activity's
 * type (extra "cid") gives the form its template cover, its own tags start chosen, and tags are
 * replaced only when some are chosen; newly picked images are added to the activity's album.
 */
public class EditHuodongActivity extends FoundActivity {
	/**
	 * Id of the activity being edited, from extra "aid"; it is sent with both the fetch and the
	 * update.
	 */
	private String aid;
	private EditText nameView, placeView, introduceView;
	private TextView timeView, peopleView, organizationView;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// the form's "+" mode: the organiser is chosen in the form itself
		getIntent().putExtra("creat_act_tag", "0");
		super.onCreate(savedInstanceState);
		aid = getIntent().getStringExtra("aid");
		nameView = (EditText) findViewById(R.id.edittext_name);
		placeView = (EditText) findViewById(R.id.found_place);
		introduceView = (EditText) findViewById(R.id.found_introduce);
		timeView = (TextView) findViewById(R.id.edittext_time);
		peopleView = (TextView) findViewById(R.id.people_text);
		organizationView = (TextView) findViewById(R.id.organization_text);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		((TextView) findViewById(R.id.found_title)).setText("编辑活动");
		// Needs aid, read above, and the views found here, because the fetched values are written
		// into them.
		initActivityInfo();
	}

	/**
	 * Fetches the activity by aid and uid off the UI thread. A reply that is not a JSON object
	 * goes to the ERROR case; otherwise the parsed object goes to editHandler as message 1.
	 */
	private void initActivityInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("aid", aid);
				params.put("uid", uid);
				String result = HttpTools.getData(params,
						ServiceURL.fetch_activity_byaid);
				try {
					editHandler.obtainMessage(1, new JSONObject(result)).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					editHandler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.found_top_right) {
			// Only the name is required, and whitespace alone counts as empty; in that case
			// nothing is sent.
			if (nameView.getText().toString().trim().isEmpty()) {
				Toast.makeText(getApplicationContext(), "活动名不能为空！", Toast.LENGTH_LONG).show();
			} else {
				// Disabled so a second tap cannot send a duplicate update; only the failure case
				// (999) turns it back on.
				view.setClickable(false);
				updateActivity();
			}
		} else if (view.getId() == R.id.found_top_head_back) {
			finish();
		} else {
			// Any other view goes to the inherited form handling.
			super.onClick(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the editor directly instead of going through the inherited key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the request on the UI thread, where the views and lists are read, and leaves only
	 * image encoding and the network call to the worker thread.
	 */
	private void updateActivity() {
		progressBar.setVisibility(View.VISIBLE);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("aid", aid);
		params.put("uid", uid);
		params.put("title", nameView.getText().toString());
		params.put("place", placeView.getText().toString());
		params.put("starttime", timeView.getText().toString());
		params.put("joinnum", peopleView.getText().toString());
		params.put("content", introduceView.getText().toString());
		// The group id is found by matching the shown organiser name against listorg. If no name
		// matches, or listorg is null, fid is left out; with duplicate names the last match wins.
		if (listorg != null) {
			for (Organization org : listorg) {
				if (org.getOrganization_name().equals(organizationView.getText().toString())) {
					params.put("fid", Integer.toString(org.getFid()));
				}
			}
		}
		// The cover is sent only when iconData has been set.
		if (iconData != null) {
			params.put("icondata", iconData);
		}
		List<String> tagIds = new ArrayList<String>();
		List<String> tagNames = new ArrayList<String>();
		// Hack tags are skipped. Known tags are sent by id, and tags without an id (newly typed)
		// are sent by name.
		for (Tags tag : alltags) {
			if (tag.isSelected() && !tag.isHackTag()) {
				if (tag.getTagid() != null) {
					tagIds.add(tag.getTagid());
				} else {
					tagNames.add(tag.getTagname());
				}
			}
		}
		// Example: chosen ids 3 and 7 plus a new tag "x" give tagids "3, 7" and addedTagNames "x";
		// the separator is a comma and a space.
		if (!tagIds.isEmpty() || !tagNames.isEmpty()) {
			params.put("tagids", TextUtils.join(", ", tagIds));
			params.put("addedTagNames", TextUtils.join(", ", tagNames));
		}
		// A copy, so the worker thread does not read the list while the UI changes it.
		final List<GalleryImageEntity> images = new ArrayList<GalleryImageEntity>(galleries);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray arr = new JSONArray();
				for (GalleryImageEntity image : images) {
					// Hack entries are skipped. Each real image is compressed and Base64-encoded
					// from its local path, and an image that fails to encode is left out without
					// stopping the others.
					if (!image.getIsHack()) {
						try {
							JSONObject object = new JSONObject();
							object.put("decodeData", XixiaoquUtils.compressWithBase64fileForBBS(image.getPath()));
							arr.put(object);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Always sent, as "[]" when no image was added.
				params.put("image_data", arr.toString());
				String result = HttpTools.getData(params,
						ServiceURL.update_activity);
				try {
					// Only status "1" counts as saved; any other status, or a reply that is not
					// JSON, falls through to 999.
					if (new JSONObject(result).getString("status").equals("1")) {
						editHandler.sendEmptyMessage(2);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				editHandler.sendEmptyMessage(999);
			}
		}).start();
	}

	private Handler editHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				JSONObject activity = (JSONObject) msg.obj;
				nameView.setText(activity.optString("title"));
				placeView.setText(activity.optString("place"));
				timeView.setText(activity.optString("starttime"));
				// A joinnum of 0, or a missing one, shows as "不限"; any other value is shown as
				// sent.
				peopleView.setText(activity.optInt("joinnum") == 0 ? "不限" : activity.optString("joinnum"));
				organizationView.setText(activity.optString("name"));
				introduceView.setText(activity.optString("content"));
				JSONArray tags = activity.optJSONArray("tags");
				// The existing tag ids go into the inherited tagIds before showChosenTags runs,
				// which is how they start chosen.
				for (int i = 0; tags != null && i < tags.length(); i++)
					tagIds.add(tags.optJSONObject(i).optString("tagid"));
				showChosenTags();
				// With no thumb the template cover stays. Otherwise the first child of the
				// viewpager layout is the cover pager, and the fetched image replaces its current
				// page.
				if (!activity.optString("thumb").isEmpty()) {
					RollViewPager cover = (RollViewPager) ((LinearLayout) findViewById(R.id.viewpager)).getChildAt(0);
					XixiaoquUtils.displayBigActivityImage(ServiceURL.ACTIVITY_IMAGE_URL + activity.optString("thumb"), cover.getCurrentImageView());
				}
			} else if (msg.what == 2) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.what == 999) {
				progressBar.setVisibility(View.GONE);
				findViewById(R.id.found_top_right).setClickable(true);
				Toast.makeText(getApplicationContext(), "修改失败，请重试！", Toast.LENGTH_LONG).show();
			} else if (msg.what == HandlerConstants.ERROR) {
				Toast.makeText(getApplicationContext(), "网络连接失败！", Toast.LENGTH_LONG).show();
			}
		}
	};
}
