/*
 * Shows a list of activities for the user id kept in the "userid" preferences file, inside a
 * swipe-to-refresh list. onCreateView builds and wires the view once, then calls initUserInfo.
 * initUserInfo requests personal info on a background thread, parses the "activities" array into
 * activityList and posts a message to handler. The handler, on the main thread, hides the progress
 * bar, shows or hides the empty-result tip and sets a new adapter, or shows a network error toast
 * instead. Tapping a row opens ActivityDetailActivity with that row's fields.
 */
package com.ixmeto.xixiaoqu.user.fragment;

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

import com.ixmeto.xixiaoqu.ActivityDetailActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.adapter.ShetuanHuodongAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.Activities;
import com.ixmeto.xixiaoqu.initview.InitView;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.wedget.swiptlistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuoDonFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	/**
	 * These three fields are refreshed on every onCreateView call, while the view itself is built
	 * only on the first call.
	 */
	Bundle savedInstanceState;
	ViewGroup container;
	LayoutInflater inflater;
	/**
	 * Built once and returned again on later onCreateView calls, so the loaded list survives view
	 * recreation.
	 */
	View view;
	protected ProgressBar mProgressBar;
    LinearLayout searchTipLayout;
	/**
	 * The worker thread replaces this list before it posts message 1, and the handler and click
	 * listener read it on the main thread afterwards; click positions index straight into it.
	 */
	private ArrayList<Activities> activityList;
	private SharedPreferences setuerid;
	String uid;
	private ShetuanHuodongAdapter activityadapter;
	private SwipeRefreshLayout swipeLayout;
	private SwipeListView listView;

	Handler handler = new Handler() {

		// Runs on the main thread. Both branches check isAdded first, because the reply can arrive
		// after the fragment has left its activity, when getActivity would give no context for the
		// adapter or the toast.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (isAdded()) {
					// An empty "activities" array still counts as success and shows the tip layout
					// instead of rows.
					if (activityList.isEmpty()) {
						searchTipLayout.setVisibility(View.VISIBLE);
					} else {
						searchTipLayout.setVisibility(View.GONE);
					}
					mProgressBar.setVisibility(View.GONE);
					// Each successful load builds a new adapter rather than updating the previous
					// one.
					activityadapter = new ShetuanHuodongAdapter(activityList,getActivity());
					listView.setAdapter(activityadapter);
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
		// Only the first call builds the view, reads the user id and starts the fetch; later calls
		// return the cached view.
		if (view == null) {
			
			view = inflater.inflate(R.layout.huodong_fragment, null);
			
			searchTipLayout = (LinearLayout) view
					.findViewById(R.id.searchTipLayout);
			// Mode 0 is MODE_PRIVATE. A missing entry yields an empty uid, which is still sent in
			// the request.
			setuerid = getActivity().getSharedPreferences("userid", 0);
			uid = setuerid.getString("userid", "");
			mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			
			swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
			listView = (SwipeListView) view.findViewById(R.id.myinfo_hishuodong_listview);
			
			swipeLayout.setOnRefreshListener(this);
			InitView.instance().initSwipeRefreshLayout(swipeLayout);
			InitView.instance().initListView(listView, getActivity());
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(),ActivityDetailActivity.class);
					intent.putExtra("title", activityList.get(position).getTitle());
					// The detail screen receives aid as a string, so the int is converted here.
					intent.putExtra("aid", Integer.toString(activityList.get(position).getAid()));
					intent.putExtra("userid", activityList.get(position).getUid());
					intent.putExtra("imageURl", activityList.get(position).getThumb());
					intent.putExtra("starttime", activityList.get(position).getStarttime());
					intent.putExtra("dtemplate", activityList.get(position).getDtemplate());
					startActivity(intent);
				}
			});
			
			// The load starts only after listView and the other views are set, because the handler
			// uses them.
			initUserInfo();
		}
		// 防止多次加载同一个view
		ViewGroup parent = (ViewGroup) view.getParent();
		// A view can have only one parent, so the cached view must be detached from the previous
		// container; adding it again while attached throws IllegalStateException.
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	
	public void initUserInfo() {

		// Network I/O runs on a plain thread, and results reach the UI only through handler
		// messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> InitInfo = new HashMap<String, String>();
				InitInfo.put("uid", uid);
				String allinfoResult = HttpTools
						.getData(InitInfo,
								"http://campus.example/service/v22/appuserservice.php?action=get_personal_info_activity_group");
				// The literal "error" is the failure marker this code checks for in the getData
				// result.
				if (allinfoResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {

					try {
						JSONObject jsonObject = new JSONObject(allinfoResult);
						JSONArray jsonact = jsonObject
								.getJSONArray("activities");
						activityList = new ArrayList<Activities>();
						for (int i = 0; i < jsonact.length(); i++) {
							JSONObject jact = jsonact.getJSONObject(i);
							Activities act = new Activities();
							// aid arrives as a string and is parsed to an int here. A missing key
							// or a malformed response goes to the catch below and posts ERROR.
							act.setAid(Integer.parseInt(jact.getString("aid")));
							act.setTitle(jact.getString("title"));
							act.setUid(jact.getString("uid"));
							act.setThumb(jact.getString("thumb"));
							act.setDtemplate(jact.getString("dtemplate"));
							act.setCid(jact.getString("cid"));
							act.setStarttime(jact.getString("starttime"));
							activityList.add(act);
						}
						// 1 is the success code the handler checks for.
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
		// Pull-to-refresh only ends the refresh indicator and the list's bottom-loading state; it
		// does not fetch again.
		swipeLayout.setRefreshing(false);
		listView.onBottomComplete();
	}

	
}
