/*
 * Shows a user's activity list fetched with level "4", on a swipe-to-refresh list. onCreateView
 * builds the view once and starts initFoundHuodong, which fetches and parses the list on a new
 * thread and posts it to handler. handler replaces myfoundlist, sets the empty-state tip and hides
 * the progress bar. Tapping a row either opens ActivityManagement and publishes the row in
 * selectedActivity, when UserActivityPageActivity.isSameUser is true, or opens
 * ActivityDetailActivity. onRefresh clears the rows and reloads.
 */
package com.ixmeto.xixiaoqu.myactivity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.ixmeto.xixiaoqu.ActivityDetailActivity;
import com.ixmeto.xixiaoqu.ActivityManagement;
import com.ixmeto.xixiaoqu.BaseActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.UserActivityPageActivity;
import com.ixmeto.xixiaoqu.adapter.CardsAnimationAdapter;
import com.ixmeto.xixiaoqu.adapter.ShetuanHuodongAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.Activities;
import com.ixmeto.xixiaoqu.initview.InitView;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.wedget.swiptlistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivitySponsorFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {

	private final String HOST = "http://test.backend.example";
	private SwipeRefreshLayout swipeLayout;
	private ShetuanHuodongAdapter adapter;
	private View view;
	private SwipeListView listView;
	private TextView tipView;

	/**
	 * myfoundlist is the list given to the adapter's constructor, so it is refilled in place
	 * rather than reassigned.
	 */
	private List<Activities> myfoundlist = new ArrayList<Activities>();
	private List<Activities> tempActivityList = new ArrayList<Activities>();

	/**
	 * uid comes from the hosting activity's "uid" extra and is both sent in the request and passed
	 * on as the "userid" extra.
	 */
	String uid;
	String aid;
	String cid;
	String place;
	String imageURl;
	String title;
	String dtemplate;
	String thumb;
	String starttime;
	String fid;
	protected ProgressBar mProgressBar;
	/**
	 * selectedActivity is static and is set to the tapped row just before ActivityManagement
	 * starts, so code outside this fragment can read it without an instance, and it keeps the last
	 * row tapped.
	 */
	public static Activities selectedActivity;
			
	
	// 1: list loaded, 888: unparsable response, 111: request failed
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				myfoundlist.clear();
				// The unchecked cast requires every what-1 message to carry a List<Activities>,
				// which initFoundHuodong always builds.
				myfoundlist.addAll((List<Activities>) msg.obj);
				if (myfoundlist.isEmpty()) {
					// The tip text is set here in code because this screen inflates the same
					// layout as the join list.
					tipView.setText("你还没有发起的活动哦");
					tipView.setVisibility(View.VISIBLE);
				} else {
					tipView.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();

				mProgressBar.setVisibility(View.GONE);
			} else if (msg.what == 888) {
				mProgressBar.setVisibility(View.GONE);
			} else if (msg.what == HandlerConstants.ERROR) {
				mProgressBar.setVisibility(View.GONE);

				// A result arriving after the fragment is detached finds getActivity null, so no
				// toast is shown.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络连接失败！", 500).show();
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, wiring and the first load run only while view is null, which happens once per
		// fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.myactivities_join_fragement,
					container, false);
			// uid must be read before initFoundHuodong at the end of this block, because the
			// worker thread uses it.
			uid = getActivity().getIntent().getStringExtra("uid");
			listView = (SwipeListView) view.findViewById(R.id.joinactivitylist);
			listView.setDivider(null);
			mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			swipeLayout = (SwipeRefreshLayout) view
					.findViewById(R.id.swipe_join_container);
			swipeLayout.setOnRefreshListener(this);
			InitView.instance().initSwipeRefreshLayout(swipeLayout);
			InitView.instance().initListView(listView, getActivity());

			adapter = new ShetuanHuodongAdapter(myfoundlist, view.getContext());
			tipView = (TextView) view.findViewById(R.id.tipView);

			AnimationAdapter animationAdapter = new CardsAnimationAdapter(
					adapter);
			animationAdapter.setAbsListView(listView);
			listView.setAdapter(animationAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (BaseActivity.instance.hasNetWork()) {
						// The flag is read at tap time, so its value then decides whether the
						// management screen or the detail screen opens.
						if (UserActivityPageActivity.isSameUser) {
							final Intent intent = new Intent();
							aid = Integer.toString(adapter.getAct_list()
									.get(position).getAid());

							intent.putExtra("aid", aid);
							intent.putExtra("userid", uid);
							intent.putExtra("title", adapter.getAct_list()
									.get(position).getTitle());
							intent.putExtra("imageURl", adapter.getAct_list()
									.get(position).getThumb());
							// The management screen receives the start time under "startTime"
							// along with cid and matchflag, while the detail branch uses the key
							// "starttime".
							intent.putExtra("startTime", adapter.getAct_list()
									.get(position).getStarttime());
							intent.putExtra("dtemplate", adapter.getAct_list()
									.get(position).getDtemplate());
							intent.putExtra("cid", adapter.getAct_list()
									.get(position).getCid());
							intent.putExtra("matchflag", adapter.getAct_list()
									.get(position).getMatchFlag());
							// The row object itself is published before startActivity, so it is in
							// place when ActivityManagement starts.
							selectedActivity = adapter.getAct_list().get(position);
							intent.setClass(view.getContext(),
									ActivityManagement.class);
							startActivity(intent);
						} else {
							final Intent intent = new Intent();
							aid = Integer.toString(adapter.getAct_list()
									.get(position).getAid());
							imageURl = adapter.getAct_list().get(position)
									.getThumb();
							title = adapter.getAct_list().get(position).getTitle();
							thumb = adapter.getAct_list().get(position).getThumb();
							dtemplate = adapter.getAct_list().get(position)
									.getDtemplate();
							starttime = adapter.getAct_list().get(position)
									.getStarttime();

							intent.putExtra("title", title);
							intent.putExtra("aid", aid);
							intent.putExtra("imageURl", imageURl);
							intent.putExtra("userid", uid);

							intent.putExtra("starttime", starttime);

							intent.putExtra("dtemplate", dtemplate);
							intent.setClass(view.getContext(),
									ActivityDetailActivity.class);
							startActivity(intent);

						}
					} else {
						// Without a network no screen opens and only the failure toast appears.
						Toast.makeText(getActivity(), "网络连接失败！", 500).show();
					}
				}
			});

			// The load starts after adapter, tipView and mProgressBar exist, since handler touches
			// all three.
			initFoundHuodong();
		}
		// Reusing the cached view requires removing it from any previous container, because
		// Android will not add a view that still has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initFoundHuodong() {

		tempActivityList.clear();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each load builds its own loadedList on the worker thread and hands it to
				// handler, so two overlapping loads never fill the same list.
				List<Activities> loadedList = new ArrayList<Activities>();
				Map<String, String> mysponsor = new HashMap<String, String>();

				mysponsor.put("uid", uid);
				// Level "4" is what separates this request from the join screen's "0" on the same
				// endpoint.
				mysponsor.put("level", "4");

				// getData returns synchronously, so this call runs on the worker thread rather
				// than the main thread.
				String myjoinresult = HttpTools.getData(
						mysponsor,
						HOST
								+ "/service/v22/appactivityservice.php?action=get_user_activities");

				// The literal "error" from getData marks a failed request and becomes ERROR.
				if (myjoinresult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					try {
						JSONArray jsonArray = new JSONArray(myjoinresult);
						for (int i = 0; i < jsonArray.length(); i++) {
							Activities activity = new Activities();
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							String hdid = jsonObject.getString("aid");
							// A JSON null aid comes back from org.json as the text "null" and that
							// entry is skipped, while any other aid must parse as an int.
							if (!hdid.equals("null")) {
								activity.setAid(Integer.parseInt(hdid));
								activity.setCid(jsonObject.getString("cid"));
								activity.setTitle(jsonObject
										.getString("title"));
								activity.setDtemplate(jsonObject
										.getString("dtemplate"));
								activity.setPlace(jsonObject
										.getString("place"));
								activity.setStarttime(jsonObject
										.getString("starttime"));
								// matchflag is read with getInt, so an entry lacking it or holding
								// a non-numeric value throws JSONException and the whole load
								// becomes 888.
								activity.setMatchFlag(jsonObject.getInt("matchflag"));
								activity.setThumb(jsonObject
										.getString("thumb"));
								loadedList.add(activity);
							}
						}
						// Example: an array of two valid entries and one with a null aid sends a
						// two-row list, and an empty array sends an empty list, which shows the
						// tip.
						handler.obtainMessage(1, loadedList).sendToTarget();

					} catch (JSONException e) {
						// After a parse failure myfoundlist keeps whatever it held, which is empty
						// after onRefresh.
						handler.sendEmptyMessage(888);
						e.printStackTrace();
					}

				}

			}
		}).start();

	}

	@Override
	public void onRefresh() {
		// Clearing and notifying before the reload removes the old rows while the new request is
		// in flight.
		adapter.getAct_list().clear();
		adapter.notifyDataSetChanged();
		initFoundHuodong();
		// The swipe indicator is dismissed immediately, not when initFoundHuodong's result
		// arrives.
		swipeLayout.setRefreshing(false);
	}
}
