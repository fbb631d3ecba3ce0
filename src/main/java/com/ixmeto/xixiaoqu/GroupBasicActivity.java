/*
 * onCreate reads the group extras, sets up the header, the list and the publish menu, then loads
 * the first page. Posts arrive in pages of count items: requestSubjects sends index and count to
 * the shared BBSDetailActivity request, and handler appends each page and advances index. A short
 * page removes the bottom listener, which stops paging. A generation number drops replies to
 * requests that a later refresh has replaced. Pull-to-refresh, the static isNeedRefresh flag
 * checked in onResume, and results from the manage page and the post detail keep the list up to
 * date.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixmeto.xixiaoqu.adapter.BBSAdapter;
import com.ixmeto.xixiaoqu.bean.BBSModel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.initview.InitView;
import com.ixmeto.xixiaoqu.shetuan.popupwindow.MenusPopWindow;
import com.ixmeto.xixiaoqu.utils.DataTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquContants;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;
import com.ixmeto.xixiaoqu.wedget.swiptlistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社团主页（成员 4/7/9）：本社团的帖子和投票，"+ 发布" 打开 MenusPopWindow（发帖/投票/活动），
 * 入口到社团相册、社团活动和 GroupManageActivity。Extras: fid, groupName, groupIcon, level, sid.
 */
public class GroupBasicActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/** Set by AddPostActivity / AddVoteActivity after posting in a group; onResume then reloads. */
	public static boolean isNeedRefresh = false;
	/** The group last opened here; MenusPopWindow passes it to HuodongStyleActivity. */
	public static String groupName;

	/**
	 * level and sid come from the extras and are passed on to the album, the manage page and the
	 * menu.
	 */
	private String uid, fid, icon, level, sid;
	private SwipeListView listView;
	private SwipeRefreshLayout swipeLayout;
	private ProgressBar mProgressBar;
	/**
	 * Grows page by page and is cleared only by executeRefresh.
	 */
	private List<BBSModel> list = new ArrayList<BBSModel>();
	private BBSAdapter adapter;
	private MenusPopWindow menusPopWindow;
	/** The next page is index..index+count; a short page ends the paging (isRequested stays true). */
	private int index = 0;
	private int count = 6;
	/**
	 * True while a request is out, or after the last page; the bottom listener then only ends its
	 * loading state.
	 */
	private boolean isRequested = false;
	/**
	 * Counts requests; a reply is used only if it belongs to the newest one.
	 */
	private int requestGeneration = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_basic);
		Intent intent = getIntent();
		fid = intent.getStringExtra("fid");
		// Stored in the static field, so MenusPopWindow sees the group opened most recently.
		groupName = intent.getStringExtra("groupName");
		icon = intent.getStringExtra("groupIcon");
		level = intent.getStringExtra("level");
		sid = intent.getStringExtra("sid");
		uid = SharedPreferencesTools.getInstance(this).getValue("uid");

		((TextView) findViewById(R.id.group_basic_title)).setText(groupName);
		((TextView) findViewById(R.id.group_basic_name)).setText(groupName);
		// The icon extra is a file name relative to the group attachment folder.
		XixiaoquUtils.displayGroupImage("http://test.example/data/attachment/group/" + icon,
				(ImageView) findViewById(R.id.group_basic_icon));
		findViewById(R.id.group_basic_add).setOnClickListener(this);
		findViewById(R.id.group_basic_photo).setOnClickListener(this);
		findViewById(R.id.group_basic_huodong).setOnClickListener(this);
		findViewById(R.id.group_basic_manage).setOnClickListener(this);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_group_basic);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.group_basic_container);
		swipeLayout.setOnRefreshListener(this);
		listView = (SwipeListView) findViewById(R.id.group_basic_listview);
		InitView.instance().initSwipeRefreshLayout(swipeLayout);
		InitView.instance().initListView(listView, this);
		listView.setDividerHeight(DataTools.dip2px(this, 8));
		initAdapter();

		menusPopWindow = new MenusPopWindow(this, new MenusPopWindow.CloseListener() {
			@Override
			public void close() {
				menusPopWindow.dismiss();
			}
		}, true);
		menusPopWindow.setFid(fid);
		menusPopWindow.setScid(sid);

		// Cleared before the first load, so a flag left over from earlier does not start a second
		// load in onResume.
		isNeedRefresh = false;
		executeRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isNeedRefresh) {
			isNeedRefresh = false;
			// Closes the publish menu, in case it is still open, before reloading.
			menusPopWindow.dismiss();
			executeRefresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_basic_add:
			menusPopWindow.showAsDropDown(v);
			break;
		case R.id.group_basic_photo:
			Intent photoIntent = new Intent(this, GroupPhototV2Activity.class);
			photoIntent.putExtra("uid", uid);
			photoIntent.putExtra("fid", fid);
			photoIntent.putExtra("icon", icon);
			photoIntent.putExtra("title", groupName);
			photoIntent.putExtra("level", level);
			startActivity(photoIntent);
			break;
		case R.id.group_basic_huodong:
			Intent huodongIntent = new Intent(this, ActivityListFromGroupActivity.class);
			huodongIntent.putExtra("fid", fid);
			huodongIntent.putExtra("icon", icon);
			huodongIntent.putExtra("title", groupName);
			startActivity(huodongIntent);
			break;
		case R.id.group_basic_manage:
			Intent manageIntent = new Intent(this, GroupManageActivity.class);
			manageIntent.putExtra("uid", uid);
			manageIntent.putExtra("fid", fid);
			manageIntent.putExtra("level", level);
			// Request code 13; onActivityResult switches on the result code only, not on this
			// code.
			startActivityForResult(manageIntent, 13);
			break;
		default:
			break;
		}
	}

	private void initAdapter() {
		// Detail pages are opened for a result (1001), so a deleted post's result 99 comes back to
		// onActivityResult.
		adapter = BBSDetailActivity.bindPostList(this, listView, list, handler,
				new BBSDetailActivity.PostOpener() {
					@Override
					public void open(Intent intent) {
						startActivityForResult(intent, 1001);
					}
				});
		adapter.setShareListener(new BBSAdapter.ShareListener() {
			@Override
			public void showShare() {
				ShareSDK.initSDK(GroupBasicActivity.this);
				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(getString(R.string.share));
				oks.setText(groupName);
				// The shared page carries the user's uid and the group's fid.
				oks.setUrl("http://share.example/app/weixin-group-share.php?&uid=" + uid + "&fid=" + fid);
				oks.setSite(getString(R.string.app_name));
				oks.show(GroupBasicActivity.this);
			}
		});
	}

	/** bbs:get_subjects with fid = the posts and votes of this group, newest first. */
	private void requestSubjects() {
		isRequested = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("index", String.valueOf(index));
		params.put("count", String.valueOf(count));
		params.put("fid", fid);
		// uid is sent only when the user is signed in.
		if (uid != null && !uid.isEmpty()) {
			params.put("uid", uid);
		}
		// Bumped for every request. The wrapper passes a reply on only if no later request has
		// started, so a reply that arrives after a refresh cannot add stale rows.
		final int generation = ++requestGeneration;
		BBSDetailActivity.requestSubjects(params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (generation == requestGeneration) {
					// The wrapper Handler was created on the main thread, so this direct call also
					// runs there.
					handler.handleMessage(msg);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<BBSModel> page = (List<BBSModel>) msg.obj;
				list.addAll(page);
				adapter.notifyDataSetChanged();
				// A full page, e.g. 6 items with count 6, moves index from 0 to 6 and allows the
				// next request. A shorter page, e.g. 4 items, is the end: the bottom listener is
				// removed and isRequested stays true.
				if (page.size() >= count) {
					index += count;
					isRequested = false;
				} else {
					listView.setOnBottomListener(null);
				}
				mProgressBar.setVisibility(View.GONE);
				swipeLayout.setRefreshing(false);
				listView.onBottomComplete();
				break;
			case HandlerConstants.ERROR:
				// After an error the same index can be requested again.
				isRequested = false;
				mProgressBar.setVisibility(View.GONE);
				swipeLayout.setRefreshing(false);
				listView.onBottomComplete();
				Toast.makeText(GroupBasicActivity.this, "请求出错，检查网络或联系管理员！",
						Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** Reloads from the first page. */
	private void executeRefresh() {
		// Resets paging before the request. requestSubjects sets isRequested again, and the bottom
		// listener that a short page removed is put back.
		index = 0;
		list.clear();
		adapter.notifyDataSetChanged();
		requestSubjects();
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isRequested) {
					requestSubjects();
				} else {
					listView.onBottomComplete();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		executeRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode alone, so every page started from here that returns one of these
		// codes is handled the same way.
		switch (resultCode) {
		case XixiaoquContants.ARESULT_MANAGER_CODE:
			// Left the group in GroupManageActivity: this home is no longer the user's.
			setResult(XixiaoquContants.ARESULT_MANAGER_CODE);
			finish();
			break;
		case 99:
			// BBSDetailActivity deleted the post.
			BBSDetailActivity.removeDeleted(list, adapter);
			break;
		}
	}
}
