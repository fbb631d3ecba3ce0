/*
 * Shows a user's activity list fetched with level "0", on a swipe-to-refresh list. onCreateView
 * builds and wires the view once and starts the first load. initJoinHuodong sends the uid to the
 * activities service on a new thread, parses the JSON array into Activities and posts the whole
 * list to handler. handler swaps that list into list_join and toggles the empty tip and the
 * progress bar. onRefresh empties the rows and repeats the load, and tapping a row opens
 * ActivityDetailActivity with that row's fields as extras.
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
import com.ixmeto.xixiaoqu.BaseActivity;
import com.ixmeto.xixiaoqu.R;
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

public class MyActivityJoinFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Base URL that initJoinHuodong prefixes to the service path.
	 */
	private final String HOST = "http://test.backend.example";
	private SwipeRefreshLayout swipeLayout;
	private ShetuanHuodongAdapter adapter;
	private View view;
	private SwipeListView listView;
	private TextView tipView;

	/**
	 * list_join is the list handed to the adapter's constructor, so handler changes it in place
	 * and never reassigns the field.
	 */
	private List<Activities> list_join = new ArrayList<Activities>();
	private List<Activities> tempActivityList = new ArrayList<Activities>();

	/**
	 * uid is read once from the hosting activity's "uid" intent extra and is sent as the request's
	 * uid.
	 */
	String uid;
	/**
	 * aid, imageURl, title, thumb, dtemplate and starttime are overwritten on each tap just before
	 * being copied into the intent, so they hold the last tapped row.
	 */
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

	// 1: list loaded, 888: unparsable response, 111: request failed
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// This replaces the shown rows with the rows of the load that sent the message.
				list_join.clear();
				// msg.obj is cast without a check, so every what-1 message must carry a
				// List<Activities>.
				list_join.addAll((List<Activities>) msg.obj);
				// Example: a response of three entries where one has a null aid yields two rows
				// and hides the tip, while an empty array shows tipView.
				if (list_join.isEmpty()) {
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

				// The message can arrive after the fragment is detached, when getActivity returns
				// null, so the toast is skipped then.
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
		// The view is kept across onCreateView calls, so inflating, wiring listeners and the first
		// load happen once per fragment instance, and later calls reuse the loaded rows.
		if (view == null) {
			view = inflater.inflate(R.layout.myactivities_join_fragement,
					container, false);
			// uid must be set here, before initJoinHuodong runs below, because the worker thread
			// reads it.
			uid = getActivity().getIntent().getStringExtra("uid");
			listView = (SwipeListView) view.findViewById(R.id.joinactivitylist);
			listView.setDivider(null);
			mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			swipeLayout = (SwipeRefreshLayout) view
					.findViewById(R.id.swipe_join_container);
			swipeLayout.setOnRefreshListener(this);
			InitView.instance().initSwipeRefreshLayout(swipeLayout);
			InitView.instance().initListView(listView, getActivity());

			adapter = new ShetuanHuodongAdapter(list_join, view.getContext());
			tipView = (TextView) view.findViewById(R.id.tipView);

			// The card animation adapter wraps the data adapter and is given the list view before
			// being set as its adapter, while handler notifies only the inner adapter.
			AnimationAdapter animationAdapter = new CardsAnimationAdapter(
					adapter);
			animationAdapter.setAbsListView(listView);
			listView.setAdapter(animationAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Without a network the tap only shows the failure toast and stays on this
					// screen.
					if (BaseActivity.instance.hasNetWork()) {

						final Intent intent = new Intent();
						// position indexes the adapter's list, and the int aid travels as a String
						// extra.
						aid = Integer.toString(adapter.getAct_list()
								.get(position).getAid());
						imageURl = adapter.getAct_list().get(position).getThumb();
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
						// founderId carries the row's founderid, which the loader fills from the
						// JSON "uid" field.
						intent.putExtra("founderId", adapter.getAct_list().get(position).getFounderid());
						intent.setClass(view.getContext(),
								ActivityDetailActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), "网络连接失败！", 500).show();
					}
				}
			});

			// The first load starts only after adapter, tipView and mProgressBar are assigned,
			// because handler uses all three when the result arrives.
			initJoinHuodong();
		}
		// A cached view may still sit in an earlier container, and Android refuses to add a view
		// that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * Parsing runs on a worker thread, and all view updates go through the handler on the main
	 * thread. Each load fills its own list on the worker thread and hands it to the handler.
	 */
	private void initJoinHuodong() {

		final List<Activities> tempActivityList = new ArrayList<Activities>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> myjoin = new HashMap<String, String>();

				myjoin.put("uid", uid);
				// Level "0" is the only parameter that differs from the sponsor screen, which
				// sends "4" to the same endpoint.
				myjoin.put("level", "0");
				// getData returns its result string synchronously, so it is called on this worker
				// thread rather than the main thread.
				String myjoinresult = HttpTools.getData(
						myjoin,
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
							// org.json returns the text "null" for a JSON null, so such entries
							// are skipped, and every other aid must be a decimal int for parseInt.
							if (!hdid.equals("null")) {
								activity.setAid(Integer.parseInt(hdid));
								activity.setCid(jsonObject.getString("cid"));
								activity.setTitle(jsonObject
										.getString("title"));
								activity.setUid(jsonObject
										.getString("uid"));
								activity.setFounderid(jsonObject
										.getString("uid"));
								activity.setDtemplate(jsonObject
										.getString("dtemplate"));
								activity.setPlace(jsonObject
										.getString("place"));
								activity.setStarttime(jsonObject
										.getString("starttime"));
								activity.setThumb(jsonObject
										.getString("thumb"));
								tempActivityList.add(activity);
							}
						}
						// The list is sent only after the loop, so the screen never shows a
						// partial result. Any JSONException, such as a missing key, discards every
						// row and sends 888, leaving list_join as it was.
						handler.obtainMessage(1, tempActivityList).sendToTarget();

					} catch (JSONException e) {
						handler.sendEmptyMessage(888);
						e.printStackTrace();
					}

				}

			}
		}).start();

	}

	@Override
	public void onRefresh() {
		// Emptying the list first removes the old rows while the reload runs.
		adapter.getAct_list().clear();
		adapter.notifyDataSetChanged();
		initJoinHuodong();
		// The swipe indicator is cleared at once instead of when the load finishes, and handler
		// later hides the progress bar.
		swipeLayout.setRefreshing(false);
	}
}
