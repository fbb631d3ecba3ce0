/*
 * Shows the groups from the "groups" array of the personal-info request for the user id kept in
 * the "userid" preferences, inside a swipe-to-refresh list. onCreateView builds the view once,
 * compares that id with the "uid" value from SharedPreferencesTools, and starts initShetuanInfo.
 * initShetuanInfo parses the response on a background thread and signals handler, which fills the
 * list or shows an error toast. A tap sends the same user to GroupManageActivity when their level
 * in that group is one of three ForumLevel values. Any other user goes to ShetuanDetailActivity
 * with tag "0".
 */
package com.ixmeto.xixiaoqu.user.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.ShetuanDetailActivity;
import com.ixmeto.xixiaoqu.GroupManageActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.adapter.SheTuanAdapter;
import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.Shetuan;
import com.ixmeto.xixiaoqu.initview.InitView;
import com.ixmeto.xixiaoqu.search.holder.GroupsFinderHolder;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.wedget.swiptlistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheTuanFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	Bundle savedInstanceState;
	ViewGroup container;
	LayoutInflater inflater;
	View view;
	protected ProgressBar mProgressBar;
	LinearLayout searchTipLayout;
	private SharedPreferences setuerid;
	private ArrayList<Shetuan> shetuanList;
	private SheTuanAdapter shetuanadapter;
	private SwipeListView listView;
	private SwipeRefreshLayout swipeLayout;
	String uid;
	private String currentUserId;
	/**
	 * Set once in onCreateView. It stays false when the stored uid is empty or differs from the
	 * "uid" value.
	 */
	private boolean isSameUser = false;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// This is the main-thread side of the load: message 1 means shetuanList is ready, and
		// HandlerConstants.ERROR means the request or the parse failed. isAdded guards against a
		// fragment that is no longer attached to its activity.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (isAdded()) {
					// An empty "groups" array shows the tip layout instead of rows.
					if (shetuanList.isEmpty()) {
						searchTipLayout.setVisibility(View.VISIBLE);
					} else {
						searchTipLayout.setVisibility(View.GONE);
					}
					mProgressBar.setVisibility(View.GONE);
					// Each successful load wraps the freshly built list in a new adapter.
					shetuanadapter = new SheTuanAdapter(getActivity(),shetuanList);
					listView.setAdapter(shetuanadapter);
				}
			} else if (msg.what == HandlerConstants.ERROR) {
				if (isAdded()) {
					mProgressBar.setVisibility(View.GONE);
					Toast.makeText(getActivity(),
							"您的网络连接出现异常，请检查！", Toast.LENGTH_SHORT).show();
				}
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		this.savedInstanceState = savedInstanceState;
		// Only the first call builds and wires the view, works out isSameUser and starts the load.
		if (view == null) {
			view = inflater.inflate(R.layout.shetuan_fragment, null);
			
			searchTipLayout = (LinearLayout) view
					.findViewById(R.id.searchTipLayout);
			setuerid = getActivity().getSharedPreferences("userid", 0);
			uid = setuerid.getString("userid", "");
			// uid comes from the "userid" preferences file, and currentUserId from the "uid" value
			// in SharedPreferencesTools; the two are compared next.
			currentUserId = SharedPreferencesTools.getInstance(getActivity())
					.getValue("uid");
			
			//判断传入的uid和当前登录的uid是否同一个
			if (uid != null && !uid.isEmpty() && uid.equals(currentUserId)) {
				// Example: stored uid "12" and "uid" value "12" set this to true. An empty stored
				// uid never matches, even when the other value is also empty.
				isSameUser = true;
			}

			mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			listView = (SwipeListView) view.findViewById(R.id.myinfo_hisshetuan_listview);
			swipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
			
			swipeLayout.setOnRefreshListener(this);
			InitView.instance().initSwipeRefreshLayout(swipeLayout);
			InitView.instance().initListView(listView, getActivity());
			
			//Item点击监听
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// For the same user, a level that matches none of the three ForumLevel values
				// below does nothing, so the tap is ignored.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//是否同一用户
					if (isSameUser == true) {
						//职位level为4、7或9时进入管理界面
						if (shetuanList.get(position).getLevel().equals(ForumLevel.MEMBER) || shetuanList.get(position).getLevel().equals(ForumLevel.MANAGER) || shetuanList.get(position).getLevel().equals(ForumLevel.ADMINISTRATOR)) {
							// The manager screen gets uid, level and fid as strings. The tapped
							// group itself goes through the static
							// GroupsFinderHolder.selectedShetuan, which is assigned before
							// startActivity.
							Intent managerIntent = new Intent(getActivity(),GroupManageActivity.class);
							managerIntent.putExtra("uid", uid);
							managerIntent.putExtra("level", shetuanList.get(position).getLevel());
							managerIntent.putExtra("fid", Integer.toString(shetuanList.get(position).getFid()));
							//将点击的社团信息赋值给GroupsFinderHolder中的selectedShetuan
							GroupsFinderHolder.selectedShetuan = shetuanList.get(position);
							startActivity(managerIntent);
						} 
					} else {
						//如果不是同一用户进入游客模式
						Intent youkeintent = new Intent();
						// Visitors get the detail screen with tag "0" plus the group's level and
						// fid; no uid is passed.
						youkeintent.setClass(view.getContext(), ShetuanDetailActivity.class);
						youkeintent.putExtra("tag", "0");
						youkeintent.putExtra("level", shetuanList.get(position).getLevel());
						youkeintent.putExtra("fid", Integer.toString(shetuanList.get(position).getFid()));
						startActivity(youkeintent);
					}
				}
			});
			// The load starts after the views and listener exist, because the handler uses them.
			initShetuanInfo();
		}
		// 防止多次加载同一个view
		ViewGroup parent = (ViewGroup) view.getParent();
		// Detaches the cached view from its previous parent, because adding a view that already
		// has a parent throws IllegalStateException.
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	//初始化社团信息
	private void initShetuanInfo() {
		// This is the same request the activities tab makes, but only the "groups" array is read
		// here.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> InitInfo = new HashMap<String, String>();
				InitInfo.put("uid", uid);
				String allinfoResult = HttpTools
						.getData(InitInfo,
								"http://campus.example/service/v22/appuserservice.php?action=get_personal_info_activity_group");
				if (allinfoResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					try {
						JSONObject jsonobject = new JSONObject(allinfoResult);
						// A fresh list replaces the field before parsing. If parsing fails
						// partway, the partial list is never given to an adapter, because ERROR is
						// posted instead of 1.
						shetuanList = new ArrayList<Shetuan>();
						JSONArray jgroup = jsonobject.getJSONArray("groups");
						for (int j = 0; j < jgroup.length(); j++) {
							JSONObject group = jgroup.getJSONObject(j);
							Shetuan shetuan = new Shetuan();
							
							shetuan.setFid(Integer.parseInt(group.getString("fid")));
							shetuan.setIcon(group.getString("icon"));
							shetuan.setName(group.getString("name"));
							shetuan.setSid(group.getString("sid"));
							shetuan.setSdid(group.getString("sdid"));
							shetuan.setDescription(group.getString("kouhao"));
							shetuan.setUnshurank(group.getString("unshurank"));
							// membernum is read as an int, while the other fields are read as
							// strings.
							shetuan.setMembernum(group.getInt("membernum"));
							// Both branches store the server text unchanged, including the literal
							// string "null"; the click listener compares this value with
							// ForumLevel constants.
							String le = group.getString("level");
							if (le.equals("null")) {
								le = "null";
								shetuan.setLevel(le);
							} else{
								shetuan.setLevel(le);
							}
							shetuanList.add(shetuan);
						}
						// Signals success to the handler on the main thread.
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				}
			}
		}).start();
	}
	
	@Override
	public void onRefresh() {
		// Refresh only clears the spinner and the bottom-loading state; the group list is not
		// reloaded.
		swipeLayout.setRefreshing(false);
		listView.onBottomComplete();
	}

}
