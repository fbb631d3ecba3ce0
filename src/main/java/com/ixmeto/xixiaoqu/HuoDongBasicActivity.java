/*
 * Shows an activity's discussion board to its members and links out to the activity's detail,
 * album and member screens. onCreate reads aid, fid and founderId from the intent and uid from
 * shared preferences, then builds the post list through BBSDetailActivity's shared helpers, which
 * report back to this class's handler. Loading runs requestSubjects, then
 * BBSDetailActivity.requestSubjects, then handler message 1, which refills bbsValues in place and
 * refreshes the adapter. The static isNeedRefresh flag is read once in onResume. Posts opened from
 * the list return through onActivityResult, where result code 99 drops the deleted post.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.adapter.BBSAdapter;
import com.ixmeto.xixiaoqu.bean.BBSModel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.shetuan.popupwindow.MenusPopWindow;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * An activity as its signed-up members see it (same extras as ActivityDetailActivity): the
 * activity's discussion board of posts and votes, "+" to add one (MenusPopWindow), and links to the
 * details, the album and the members. AddPostActivity / AddVoteActivity set isNeedRefresh after
 * posting here.
 */
public class HuoDongBasicActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so another screen can set it while this one is paused; onResume clears it before
	 * reloading, so one flag set causes one reload.
	 */
	public static boolean isNeedRefresh = false;
	private String aid, fid, founderId, uid;
	/**
	 * The same list object is passed to bindPostList, and the handler refills it with clear and
	 * addAll instead of replacing it, so the reference given to the adapter stays the one that is
	 * updated.
	 */
	private List<BBSModel> bbsValues = new ArrayList<BBSModel>();
	private BBSAdapter bbsAdapter;
	private MenusPopWindow menusPopWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong_basic);
		Intent intent = getIntent();
		aid = intent.getStringExtra("aid");
		fid = intent.getStringExtra("fid");
		founderId = intent.getStringExtra("founderId");
		// The uid comes from preferences, not from the intent; it is sent with the list request
		// and passed on to the album and member screens.
		uid = SharedPreferencesTools.getInstance(this).getValue("uid");
		((TextView) findViewById(R.id.huodong_basic_title)).setText(intent.getStringExtra("title"));
		findViewById(R.id.huodong_basic_add).setOnClickListener(this);
		findViewById(R.id.huodong_basic_detail).setOnClickListener(this);
		findViewById(R.id.huodong_basic_album).setOnClickListener(this);
		findViewById(R.id.huodong_basic_members).setOnClickListener(this);

		// The close callback only dismisses the popup; the popup is built once and reused for
		// every tap on "+".
		menusPopWindow = new MenusPopWindow(this, new MenusPopWindow.CloseListener() {
			@Override
			public void close() {
				menusPopWindow.dismiss();
			}
		}, false);
		// Gives the popup this activity's aid, so its entries act on this board.
		menusPopWindow.setAid(aid);

		ListView listView = (ListView) findViewById(R.id.huodong_basic_list);
		// The tip view shows while bbsValues is empty, both before the first response arrives and
		// when the board has no posts.
		listView.setEmptyView(findViewById(R.id.huodong_basic_tip));
		// bindPostList is given this screen's handler, so its responses arrive in handleMessage
		// below; posts are opened with startActivityForResult so that onActivityResult can see a
		// deletion.
		bbsAdapter = BBSDetailActivity.bindPostList(this, listView, bbsValues, handler,
				new BBSDetailActivity.PostOpener() {
					@Override
					public void open(Intent intent) {
						startActivityForResult(intent, 1001);
					}
				});
		// The share text is the activity title from the intent, under the shared title string and
		// the app name as site.
		bbsAdapter.setShareListener(new BBSAdapter.ShareListener() {
			@Override
			public void showShare() {
				// The share SDK is initialised on each share tap, before the OnekeyShare dialog is
				// built.
				ShareSDK.initSDK(HuoDongBasicActivity.this);
				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(getString(R.string.share));
				oks.setText(getIntent().getStringExtra("title"));
				oks.setSite(getString(R.string.app_name));
				oks.show(HuoDongBasicActivity.this);
			}
		});
		requestSubjects();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isNeedRefresh) {
			isNeedRefresh = false;
			requestSubjects();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.huodong_basic_add:
			// Opens the add menu anchored to the "+" view at the top right.
			menusPopWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, 0);
			break;
		case R.id.huodong_basic_detail: {
			Intent intent = new Intent(this, ActivityDetailActivity.class);
			// Copies every extra this screen received, so the detail screen gets the same aid,
			// fid, founderId and title.
			intent.putExtras(getIntent());
			startActivity(intent);
			break;
		}
		case R.id.huodong_basic_album: {
			Intent intent = new Intent(this, ActivityPhotoV2Activity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("aid", aid);
			intent.putExtra("fid", fid);
			intent.putExtra("founderId", founderId);
			startActivity(intent);
			break;
		}
		case R.id.huodong_basic_members: {
			Intent intent = new Intent(this, HuodongMemberActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("aid", aid);
			// The member screen gets the founder under "founder_id", while the album gets
			// "founderId"; each key must stay as it is when either call changes.
			intent.putExtra("founder_id", founderId);
			startActivity(intent);
			break;
		}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 99: the post was deleted in the detail page
		if (resultCode == 99) {
			// The request code is not checked, so any child screen that returns 99 causes
			// removeDeleted on the shared list and adapter.
			BBSDetailActivity.removeDeleted(bbsValues, bbsAdapter);
		}
	}

	/** The activity's posts and votes, newest first (message 1). */
	private void requestSubjects() {
		// Both aid and uid go into the request; a null uid from preferences is passed as is.
		Map<String, String> params = new HashMap<String, String>();
		params.put("aid", aid);
		params.put("uid", uid);
		BBSDetailActivity.requestSubjects(params, handler);
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				bbsValues.clear();
				bbsValues.addAll((List<BBSModel>) msg.obj);
				bbsAdapter.notifyDataSetChanged();
			} else if (msg.what == HandlerConstants.ERROR) {
				Toast.makeText(HuoDongBasicActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
