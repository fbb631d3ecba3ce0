/*
 * Lists the groups returned by the group search for the name and uid passed in the intent, and
 * repeats the search on pull-to-refresh. searchGroups() fetches and parses on a worker thread into
 * a fresh list and hands it to the handler. The handler refills shetuanlist, the list the adapter
 * was built on, and hides the progress bar and refresh spinner on every reply. A tap reads the row
 * from the adapter's list and opens the manage or detail screen depending on the row's level.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.ixmeto.xixiaoqu.adapter.CardsAnimationAdapter;
import com.ixmeto.xixiaoqu.adapter.SheTuanAdapter;
import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.Shetuan;
import com.ixmeto.xixiaoqu.initview.InitView;
import com.ixmeto.xixiaoqu.search.holder.GroupsFinderHolder;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.ServiceURL;
import com.ixmeto.xixiaoqu.wedget.swiptlistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索社团：groups whose name contains the extra "groupname", seen by the extra "uid" (group:search).
 * A row with level 4/7/9 opens GroupManageActivity, any other ShetuanDetailActivity (visitor).
 */
public class SearchShetuanActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	private String uid, groupname;
	private SwipeListView shetuanlistView;
	private SwipeRefreshLayout swipeLayout;
	private ProgressBar mProgressBar;
	private SheTuanAdapter shetuanadapter;
	/**
	 * The same list object is given to SheTuanAdapter, so it is only changed in place, on the main
	 * thread.
	 */
	private ArrayList<Shetuan> shetuanlist = new ArrayList<Shetuan>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_shetuan);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		groupname = intent.getStringExtra("groupname");

		((TextView) findViewById(R.id.search_shetuan_title)).setText(groupname);
		mProgressBar = (ProgressBar) findViewById(R.id.search_shetuan_progressBar);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.search_shetuan_container);
		swipeLayout.setOnRefreshListener(this);
		shetuanlistView = (SwipeListView) findViewById(R.id.search_shetuan_listview);
		InitView.instance().initSwipeRefreshLayout(swipeLayout);
		InitView.instance().initListView(shetuanlistView, this);
		shetuanlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Shetuan shetuan = shetuanadapter.getList().get(position);
				String level = shetuan.getLevel();
				// Members, managers and administrators get the management screen; the tapped group
				// is also left in the static GroupsFinderHolder.selectedShetuan for that screen.
				if (level.equals(ForumLevel.MEMBER) || level.equals(ForumLevel.MANAGER) || level.equals(ForumLevel.ADMINISTRATOR)) {
					Intent intent = new Intent(view.getContext(), GroupManageActivity.class);
					GroupsFinderHolder.selectedShetuan = shetuan;
					intent.putExtra("tag", "1");
					// fid goes as a string extra, e.g. 42 becomes "42".
					intent.putExtra("fid", Integer.toString(shetuan.getFid()));
					intent.putExtra("level", level);
					startActivity(intent);
				} else {
					Intent intent = new Intent(view.getContext(), ShetuanDetailActivity.class);
					intent.putExtra("tag", "0");
					intent.putExtra("level", level);
					intent.putExtra("fid", Integer.toString(shetuan.getFid()));
					startActivity(intent);
				}
			}
		});
		shetuanadapter = new SheTuanAdapter(this, shetuanlist);
		// The card animation wraps SheTuanAdapter and is told the list view before being set on
		// it.
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(shetuanadapter);
		animationAdapter.setAbsListView(shetuanlistView);
		shetuanlistView.setAdapter(animationAdapter);
		// The first search starts as soon as the views exist; the progress bar stays visible until
		// the first reply.
		searchGroups();
	}

	private void searchGroups() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("groupname", groupname);
				String result = HttpTools.getData(params, ServiceURL.searchGroup);
				if (result.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					return;
				}
				try {
					// A group missing any of these keys makes the parse throw, and the whole
					// result is reported as a network error rather than shown in part.
					JSONArray jsonArray = new JSONObject(result).getJSONArray("groupinfo");
					ArrayList<Shetuan> found = new ArrayList<Shetuan>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						Shetuan shetuan = new Shetuan();
						shetuan.setFid(json.getInt("fid"));
						shetuan.setName(json.getString("name"));
						shetuan.setSid(json.getString("sid"));
						shetuan.setSdid(json.getString("sdid"));
						shetuan.setDescription(json.getString("kouhao"));// 口号
						shetuan.setMembernum(json.getInt("membernum"));// 社团人数
						shetuan.setUnshurank(json.getString("unshurank"));// 星级
						shetuan.setIcon(json.getString("icon"));
						shetuan.setLevel(json.getString("level"));
						found.add(shetuan);
					}
					// The parsed list travels as msg.obj, so the worker never touches shetuanlist,
					// which the adapter reads on the main thread.
					handler.obtainMessage(1, found).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Both indicators are cleared for any reply, so neither the first load nor a
			// pull-to-refresh keeps spinning after a failure.
			mProgressBar.setVisibility(View.GONE);
			swipeLayout.setRefreshing(false);
			if (msg.what == 1) {
				ArrayList<Shetuan> found = (ArrayList<Shetuan>) msg.obj;
				// Refilling the adapter's own list, rather than assigning a new one, is what lets
				// notifyDataSetChanged show the result.
				shetuanlist.clear();
				shetuanlist.addAll(found);
				shetuanadapter.notifyDataSetChanged();
				// An empty result still clears the old rows before the toast.
				if (found.isEmpty()) {
					Toast.makeText(getApplicationContext(), "没有找到相关社团", Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == HandlerConstants.ERROR) {
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！",
						Toast.LENGTH_LONG).show();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onRefresh() {
		// A pull repeats the same search with the uid and name taken from the intent.
		searchGroups();
	}
}
