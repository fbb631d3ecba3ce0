package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.adapter.SheTuanAdapter;
import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.Shetuan;
import com.ixmeto.xixiaoqu.information.InforSQLiteHelper;
import com.ixmeto.xixiaoqu.search.holder.GroupsFinderHolder;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的社团Activity
 */
public class MyShetuanActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

	private ListView myshetuan_listview;
	//后退
	private FrameLayout myshetuan_back;
	private String uid;
	private ArrayList<Shetuan> list;//社团信息合集
	private SheTuanAdapter shetuanadapter;
	private boolean isSameUser = true;
	protected ProgressBar mProgressBar;
	private SwipeRefreshLayout swipeLayout;



	/**
	 * Runs on the main thread. The codes are: 1 means the list is loaded, 111 means the request
	 * returned "error", and 66 means the tip set is ready.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				/**
				 * 刷新显示我的社团列表
				 */
				mProgressBar.setVisibility(View.GONE);
				shetuanadapter = new SheTuanAdapter(MyShetuanActivity.this, list);
				myshetuan_listview.setAdapter(shetuanadapter);
				if(isSameUser) {
					updateGroupCheckTips();
				}
			} else if (msg.what == HandlerConstants.ERROR) {
				/**
				 * 网络异常
				 */
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！", Toast.LENGTH_LONG).show();
			} else if (msg.what == 66 && list != null && shetuanadapter != null) {
				// Also guarded on list and adapter, because the tip scan can finish before the
				// list has loaded. fid is compared as a string.
				for (Shetuan shetuan : list) {

					if(checkedGroups.contains(String.valueOf(shetuan.getFid()))) {
						shetuan.setShowTip(true);
					} else {
						shetuan.setShowTip(false);
					}
				}
				shetuanadapter.notifyDataSetChanged();
			}

			super.handleMessage(msg);
		}
	};
	SharedPreferences shared;
	InforSQLiteHelper dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shetuan);
		uid = getIntent().getStringExtra("uid");
		String myUid = SharedPreferencesTools.getInstance(this).getValue("uid");

		TextView titleView = (TextView) findViewById(R.id.myshetuan_title_recent);
		// The uid from the intent decides between own and other groups. Only for the own view are
		// tips shown and rows clickable.
		if(myUid.equals(uid)) {
			titleView.setText("我的社团");
		} else {
			isSameUser = false;
			titleView.setText("他的社团");
		}

		dbHelper = new InforSQLiteHelper(this,"information_v4.db");

		myshetuan_listview = (ListView) findViewById(R.id.myshetuan_listview);
		myshetuan_back = (FrameLayout) findViewById(R.id.myshetuan_back);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_myshetuan);
		/*和监听绑定*/
		myshetuan_back.setOnClickListener(this);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		/*得到ListView并初始化相关信息*/
		initmyshetuanlist();

		myshetuan_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(isSameUser) {
					// Level APPLYER or the text "null" means a visitor, who goes to the detail page.
					// Levels MEMBER, MANAGER and ADMINISTRATOR open management. Any other level does nothing.
					if (!list.get(position).getLevel().equals(ForumLevel.APPLYER) && !list.get(position).getLevel().equals("null")) {
											/*点击成员跳入管理界面*/
						if (list.get(position).getLevel().equals(ForumLevel.MEMBER) || list.get(position).getLevel().equals(ForumLevel.MANAGER)
								|| list.get(position).getLevel().equals(ForumLevel.ADMINISTRATOR)) {
							Intent managerintent = new Intent(MyShetuanActivity.this, GroupManageActivity.class);
							managerintent.putExtra("uid", uid);
							managerintent.putExtra("fid", Integer.toString(list.get(position).getFid()));

							managerintent.putExtra("level", list.get(position).getLevel());
							// The chosen group is passed to the manage screen through a static
							// holder, not through the intent.
							GroupsFinderHolder.selectedShetuan = list.get(position);
							startActivity(managerintent);
						}
					} else {	
											/*点击访客跳入主页*/
						Intent youkeintent = new Intent();
						youkeintent.setClass(view.getContext(), ShetuanDetailActivity.class);
						youkeintent.putExtra("tag", "0");
						youkeintent.putExtra("level", list.get(position).getLevel());
						youkeintent.putExtra("fid", Integer.toString(list.get(position).getFid()));
						startActivity(youkeintent);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.myshetuan_back:
				finish();
				break;
			default:
				break;
		}
	}

	private void initmyshetuanlist(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				//请求参数
				Map<String, String> myshetuan = new HashMap<>();
				myshetuan.put("uid",uid);
				myshetuan.put("index", "0");
				// Only the first 20 groups are requested. There is no paging.
				myshetuan.put("count", "20");
				//请求地址
				String requestURL = "http://api.example/service/v22/appgroupservice.php?action=get_my_forums";
				//提交请求
				String myshetuanResult = HttpTools.getData(myshetuan, requestURL);
				// Only the exact string "error" shows the network toast. A parse failure shows
				// nothing, and the progress bar stays visible.
				if (myshetuanResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					// The list is replaced on the worker thread and read by the handler after
					// message 1.
					list = new ArrayList<>();
					try {
						JSONArray jsonArray = new JSONArray(myshetuanResult);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							Shetuan shetuan = new Shetuan();
							shetuan.setFid(json.getInt("fid"));
							shetuan.setName(json.getString("name"));
							shetuan.setSid(json.getString("sid"));
							shetuan.setSdid(json.getString("sdid"));
							shetuan.setDescription(json.getString("description"));
							shetuan.setMembernum(json.getInt("membernum"));
							shetuan.setUnshurank(json.getString("unshurank"));
							shetuan.setIcon(json.getString("icon"));
							String le = json.getString("level");
							if(le.equals("null")){
								shetuan.setLevel("null");
							}else{
								shetuan.setLevel(le);
							}
							list.add(shetuan);
						}

						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}


	private void updateGroupCheckTips() {
		// Cleared on the caller's thread before the worker refills it. The handler reads it only
		// after message 66.
		checkedGroups.clear();
		new Thread(new Runnable() {

			@Override
			public void run() {

				SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
				Cursor c = sqliteDatabase.query("xixiaoquinfo", null,
						"status=? and uid=?", new String[]{String.valueOf(0),uid},null,null,
						"status ASC, addtime DESC");
				while (c.moveToNext()) {
					String des = c.getString(c.getColumnIndex("content"));
					String extractfFid = c.getString(c.getColumnIndex("fid"));

					// Only unread rows whose content contains "[" and that carry a fid mark a
					// group with a tip.
					if(des!=null&&des.contains("[")&&extractfFid!=null) {
						checkedGroups.add(extractfFid);
					}
				}

				sqliteDatabase.close();
				c.close();

				handler.sendEmptyMessage(66);
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		/**
		 * 下拉刷新：清空当前列表，再次加载
		 */
		if (shetuanadapter != null) {
			// Empties the visible rows at once. The reload then builds a new adapter.
			shetuanadapter.getList().clear();
			shetuanadapter.notifyDataSetChanged();
		}
		initmyshetuanlist();
		// The spinner stops right away, not when the reload finishes.
		swipeLayout.setRefreshing(false);
	}

	List<String> checkedGroups = new ArrayList<>();
	private boolean isFirstIn = true; //是否第一次进入，第一次进入的话，不刷新列表点标
	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume, because message 1 already refreshes the tips once the list
		// has loaded.
		if(!isFirstIn) {
			updateGroupCheckTips();
		}
		isFirstIn = false;
	}
}
