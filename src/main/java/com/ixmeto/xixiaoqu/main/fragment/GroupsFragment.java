/*
 * Shows a school's list of groups in a swipe list under a header of category tiles, and loads that
 * list page by page from a web service. onCreateView builds the view once and reuses it until the
 * school id saved in the "school_shared" preferences differs from tempScid. initGrouplist fetches
 * one page on a worker thread and posts it to handler, which appends it, advances index and sets
 * the isRequested flag that the bottom listener checks. A generation counter lets handler drop
 * pages from requests that a newer load has replaced. Refresh, a school change, finder results and
 * the "action.refreshFriend" broadcast all reset index and count, clear the rows and load again.
 */
package com.ixmeto.xixiaoqu.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.ixmeto.xixiaoqu.CheckSchoolActivity;
import com.ixmeto.xixiaoqu.FoundShetuanActivity;
import com.ixmeto.xixiaoqu.GroupBasicActivity;
import com.ixmeto.xixiaoqu.ShetuanDetailActivity;
import com.ixmeto.xixiaoqu.GroupSortActivity;
import com.ixmeto.xixiaoqu.GroupsFinder;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.adapter.CardsAnimationAdapter;
import com.ixmeto.xixiaoqu.adapter.SheTuanAdapter;
import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.Shetuan;
import com.ixmeto.xixiaoqu.fragment.huodong.XixiaoquFragment;
import com.ixmeto.xixiaoqu.initview.InitView;
import com.ixmeto.xixiaoqu.search.holder.GroupsFinderHolder;
import com.ixmeto.xixiaoqu.shetuan.popupwindow.ExchangePopWindow;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquContants;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;
import com.ixmeto.xixiaoqu.wedget.swiptlistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社团
 */
public class GroupsFragment extends XixiaoquFragment implements
		OnClickListener, OnRefreshListener {
	/**
	 * School id sent as "sid" in each list request; read from preferences with default "3" and
	 * replaced when a school is picked from the popup.
	 */
	private String scid;

	private ImageView shetuanDrop;
	private TextView popSchoolNameView;
	private ImageView schoolTitleView;

	SharedPreferences school_shared;
	private View view;
	/**
	 * School id the current rows were loaded for; isSameSCID and onActivityResult compare against
	 * it to decide whether to reload.
	 */
	private String tempScid;

	/**
	 * Rows shown so far; the adapter is built on this list and handler case 1 appends each page to
	 * it.
	 */
	private List<Shetuan> listShetuan = new ArrayList<Shetuan>();
	private List<Shetuan> tempGroupList = new ArrayList<Shetuan>();
	private SwipeListView listView;
	private SheTuanAdapter shetuanAdapter;
	private String uid;
	private boolean isRequested = false;
	public ArrayList<Shetuan> hotGroup = new ArrayList<Shetuan>();
	/**
	 * Category filter sent as "fup" unless it is null or "0"; taken from GroupsFinderHolder after
	 * a finder result and cleared by refresh or a school change.
	 */
	private String fup;
	/**
	 * Name filter from the finder, sent as "querystr" only when non-empty.
	 */
	private String queryStr;
	XixiaoquNewMessageBroadcastReceiver xixiaoquNewReceiver;
	private SwipeRefreshLayout swipeLayout;
	protected ProgressBar mProgressBar;
	View headView;
	ExchangePopWindow exchangePop;
	/**
	 * On "action.refreshFriend" it restarts from the first page; registered in onCreateView and
	 * unregistered in onDestroyView.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.refreshFriend")) {
				index = 0;
				count = 10;
				// Clearing and notifying first empties the list on screen before the new first
				// page arrives.
				shetuanAdapter.getList().clear();
				shetuanAdapter.notifyDataSetChanged();
				initGrouplist();
			}
		}
	};

	RelativeLayout shetuan_like;
	RelativeLayout shetuan_benefit;
	RelativeLayout shetuan_innovate;
	RelativeLayout shetuan_practice;
	RelativeLayout shetuan_art;
	RelativeLayout shetuan_organization;
	RelativeLayout shetuan_official;
	RelativeLayout shetuan_team;
	/**
	 * Offset of the next page to request; it grows by increasedNum after each full page.
	 */
	private int index = 0;
	private int count = 10;
	private int increasedNum = 10;
	/**
	 * Incremented by each initGrouplist call; only a page tagged with the latest value is shown.
	 */
	private int loadGeneration = 0;
	LayoutInflater inflater;
	ViewGroup container;
	Bundle savedInstanceState;
	private LinearLayout searchTipLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		this.container = container;
		this.savedInstanceState = savedInstanceState;

		// The inflated view is kept across calls, so rows and paging survive. It is rebuilt only
		// on the first call, or when isSameSCID finds the saved school changed, which also resets
		// paging and clears rows. With view null, isSameSCID is not called.
		if (view == null || !isSameSCID()) {
			school_shared = getActivity().getSharedPreferences("school_shared",
					Context.MODE_PRIVATE);
			view = inflater.inflate(R.layout.activity_she_tuan, null);
			searchTipLayout = (LinearLayout) view
					.findViewById(R.id.searchTipLayout);
			headView = inflater.inflate(R.layout.shetuan_topview, null);
			ImageView bannerView = (ImageView) headView
					.findViewById(R.id.groupbanner);
			bannerView.setOnClickListener(this);
			FrameLayout shetuan_top_head_container = (FrameLayout) view
					.findViewById(R.id.shetuan_top_head_container);
			shetuan_top_head_container.setOnClickListener(this);

			uid = SharedPreferencesTools.getInstance(getActivity()).getValue(
					"uid");

			// Requests made without a stored uid send "-1" instead of an empty value.
			if (uid.isEmpty())
				uid = "-1";

			scid = school_shared.getString("scid", "3");

			TextView initBBSView = (TextView) view.findViewById(R.id.initBBS);
			initBBSView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					executeRefresh();
				}
			});
			String sname = school_shared.getString("sname", "苏州大学");
			exchangePop = new ExchangePopWindow(getActivity(),
					new ExchangePopWindow.ViewClickListener() {

						@Override
						public void click(TextView view) {
							popSchoolNameView = view;
							exchangePop.dismiss();
							Intent intent = new Intent(getActivity(),
									CheckSchoolActivity.class);
							startActivityForResult(intent, XixiaoquContants.REQUEST_SELECTE_SCHOOL_CODE);
						}

					}, sname);

			schoolTitleView = (ImageView) view.findViewById(R.id.school_title);

			// Set only on the first build, so a rebuild keeps the id that isSameSCID has just
			// stored.
			if (tempScid == null)
				tempScid = scid;
			swipeLayout = (SwipeRefreshLayout) view
					.findViewById(R.id.swipe_container);
			swipeLayout.setOnRefreshListener(this);
			mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

			shetuan_like = (RelativeLayout) headView
					.findViewById(R.id.shetuan_like);
			shetuan_benefit = (RelativeLayout) headView
					.findViewById(R.id.shetuan_benefit);
			shetuan_innovate = (RelativeLayout) headView
					.findViewById(R.id.shetuan_innovate);
			shetuan_practice = (RelativeLayout) headView
					.findViewById(R.id.shetuan_practice);
			shetuan_art = (RelativeLayout) headView
					.findViewById(R.id.shetuan_art);
			shetuan_organization = (RelativeLayout) headView
					.findViewById(R.id.shetuan_organization);
			shetuan_official = (RelativeLayout) headView
					.findViewById(R.id.shetuan_official);
			shetuan_team = (RelativeLayout) headView
					.findViewById(R.id.shetuan_team);

			shetuan_practice.setOnClickListener(this);
			shetuan_like.setOnClickListener(this);
			shetuan_benefit.setOnClickListener(this);
			shetuan_innovate.setOnClickListener(this);
			shetuan_art.setOnClickListener(this);
			shetuan_organization.setOnClickListener(this);
			shetuan_official.setOnClickListener(this);
			shetuan_team.setOnClickListener(this);

			shetuanDrop = (ImageView) view
					.findViewById(R.id.shetuan_top_right);
			shetuanDrop.setOnClickListener(this);

			listView = ((SwipeListView) view
					.findViewById(R.id.shetuan_listView));

			InitView.instance().initSwipeRefreshLayout(swipeLayout);
			InitView.instance().initListView(listView, getActivity());

			// The header becomes list position 0, which is why the item click ignores position 0
			// and subtracts one to index the adapter's rows.
			listView.addHeaderView(headView);

			listView.setOnBottomListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// isRequested keeps two page loads from running at once. A full page
					// (handler case 1) or a network error (111) sets it back to false.
					if (!isRequested) {
						isRequested = true;
						initGrouplist();
					} else {
						listView.onBottomComplete();
					}
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position >= 1) {
						Shetuan selectedShetuan = shetuanAdapter.getList().get(
								position - 1);
						// Levels APPLYER, "null" and empty open ShetuanDetailActivity, and MEMBER, MANAGER and
						// ADMINISTRATOR open GroupBasicActivity. Any other level opens nothing, but the
						// selection is still stored in GroupsFinderHolder.
						if (selectedShetuan.getLevel().equals(ForumLevel.APPLYER)) {
							// 如果是0，则直接进去
							Intent intent2 = new Intent();
							intent2.setClass(view.getContext(),
									ShetuanDetailActivity.class);
							intent2.putExtra("level",
									selectedShetuan.getLevel());
							intent2.putExtra("fid",
									Integer.toString(selectedShetuan.getFid()));
							startActivity(intent2);
						} else if (selectedShetuan.getLevel().equals("null")
								|| selectedShetuan.getLevel().isEmpty()) {
							// 如果是null和空，也是直接进去
							Intent intent3 = new Intent();
							intent3.setClass(view.getContext(),
									ShetuanDetailActivity.class);
							intent3.putExtra("level",
									selectedShetuan.getLevel());
							intent3.putExtra("fid",
									Integer.toString(selectedShetuan.getFid()));
							startActivity(intent3);

						} else if (selectedShetuan.getLevel().equals(ForumLevel.MEMBER)
								|| selectedShetuan.getLevel().equals(ForumLevel.MANAGER)
								|| selectedShetuan.getLevel().equals(ForumLevel.ADMINISTRATOR)) {
							// 如果是4，7，9，就直接进入
							Intent intent = new Intent();
							intent.setClass(view.getContext(),
									GroupBasicActivity.class);
							intent.putExtra("fid",
									Integer.toString(selectedShetuan.getFid()));
							intent.putExtra("groupName",
									selectedShetuan.getName());
							intent.putExtra("groupIcon",
									selectedShetuan.getIcon());
							intent.putExtra("level",
									selectedShetuan.getLevel());
							intent.putExtra("sid", selectedShetuan.getSid());
							startActivity(intent);
						}

						GroupsFinderHolder.selectedShetuan = selectedShetuan;
					}
				}
			});

			// The list shows CardsAnimationAdapter wrapped around shetuanAdapter, so row changes
			// go through shetuanAdapter and its notifyDataSetChanged.
			this.shetuanAdapter = new SheTuanAdapter(view.getContext(),
					listShetuan);
			AnimationAdapter animationAdapter = new CardsAnimationAdapter(
					shetuanAdapter);
			animationAdapter.setAbsListView(listView);

			listView.setAdapter(animationAdapter);
			initGrouplist();
		}
		// A cached view may still be attached to the previous container; detaching it lets the
		// caller attach it again, since Android refuses to add a view that already has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// Both receivers are registered on every onCreateView call, including when the cached view
		// is reused, and onDestroyView unregisters them, so the two must stay paired.
		xixiaoquNewReceiver = new XixiaoquNewMessageBroadcastReceiver();

		IntentFilter intentFilter = new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction());
		// Sets this receiver's place among receivers of the same ordered broadcast; its onReceive
		// does nothing.
		intentFilter.setPriority(5);
		getActivity().registerReceiver(xixiaoquNewReceiver, intentFilter);
		IntentFilter intentRefreshFilter = new IntentFilter();
		intentRefreshFilter.addAction("action.refreshFriend");
		getActivity().registerReceiver(mRefreshBroadcastReceiver,
				intentRefreshFilter);
		return view;
	}

	/**
	 * 新消息广播接收者
	 */
	private class XixiaoquNewMessageBroadcastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Unregisters the two receivers that onCreateView registered; Android throws
	 * IllegalArgumentException for a receiver that is not registered, so this relies on
	 * onCreateView having run.
	 */
	@Override
	public void onDestroyView() {
		// 系统自动调用。
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
		getActivity().unregisterReceiver(xixiaoquNewReceiver);
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		// 系统自动调用。
		super.onStop();
	}

	/**
	 * Returns false only when a view exists and the stored "scid" differs from tempScid; it then
	 * stores the new id in tempScid, resets index and count and clears the adapter's rows, without
	 * notifying the adapter or loading. Otherwise it returns true and changes nothing. Example:
	 * tempScid "3" and stored "5" give false and tempScid "5".
	 */
	private boolean isSameSCID() {
		boolean flag = true;
		if (view != null) {
			SharedPreferences shared = getActivity().getSharedPreferences(
					"school_shared", Context.MODE_PRIVATE);
			String selectedScid = shared.getString("scid", "");
			if (selectedScid != null && tempScid != null
					&& !selectedScid.equals(tempScid)) {
				tempScid = selectedScid;
				index = 0;
				count = 10;
				shetuanAdapter.getList().clear();
				flag = false;
			}
		}

		return flag;
	}

	@Override
	public void onClick(View v) {
		// The school title toggles the school popup, the search icon opens the finder, the banner
		// opens FoundShetuanActivity only when XixiaoquUtils.checkLogin passes, and each category
		// tile opens GroupSortActivity with a display label and a fixed "fup" code.
		switch (v.getId()) {
		case R.id.shetuan_top_head_container:
			if (!exchangePop.isShowing()) {
				exchangePop.showAsDropDown(schoolTitleView);
			} else {
				exchangePop.dismiss();
			}
			break;
		case R.id.shetuan_top_right:
			// 查找社团
			Intent groupsFinder = new Intent(getActivity(), GroupsFinder.class);
			// Request code 100 is not used to route the reply: onActivityResult switches on the
			// result code.
			startActivityForResult(groupsFinder, 100);
			break;
		case R.id.shetuan_like:

			Intent shetuan_like_intent = new Intent();
			shetuan_like_intent.putExtra("style", "兴趣爱好");
			shetuan_like_intent.putExtra("fup", "3");
			shetuan_like_intent.setClass(headView.getContext(),
					GroupSortActivity.class);
			startActivity(shetuan_like_intent);
			break;
		case R.id.groupbanner:

			if (XixiaoquUtils.checkLogin(getActivity())) {
				Intent intent = new Intent(getActivity(),
						FoundShetuanActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.shetuan_practice:
			Intent shetuan_manage = new Intent();
			shetuan_manage.putExtra("style", "社会实践");
			shetuan_manage.putExtra("fup", "4");
			shetuan_manage.setClass(headView.getContext(),
					GroupSortActivity.class);
			startActivity(shetuan_manage);
			break;
		case R.id.shetuan_benefit:
			Intent benefit = new Intent();
			benefit.putExtra("style", "爱心公益");
			benefit.putExtra("fup", "8");
			benefit.setClass(headView.getContext(), GroupSortActivity.class);
			startActivity(benefit);
			break;
		case R.id.shetuan_innovate:
			Intent innovate = new Intent();
			innovate.putExtra("style", "思想学术");
			innovate.putExtra("fup", "7");
			innovate.setClass(headView.getContext(), GroupSortActivity.class);
			startActivity(innovate);
			break;
		case R.id.shetuan_art:
			Intent art = new Intent();
			art.putExtra("style", "艺术文化");
			art.putExtra("fup", "6");
			art.setClass(headView.getContext(), GroupSortActivity.class);
			startActivity(art);
			break;

		case R.id.shetuan_organization:
			Intent organization = new Intent();
			organization.putExtra("fup", "5");
			organization.putExtra("style", "学生组织");
			organization.setClass(headView.getContext(), GroupSortActivity.class);
			startActivity(organization);
			break;

		case R.id.shetuan_official:
			Intent shetuan_offical = new Intent();
			shetuan_offical.putExtra("style", "官方组织");
			shetuan_offical.putExtra("fup", "88");
			shetuan_offical.setClass(headView.getContext(),
					GroupSortActivity.class);
			startActivity(shetuan_offical);
			break;
		case R.id.shetuan_team:
			Intent shetuan_team = new Intent();
			shetuan_team.putExtra("style", "班级团队");
			shetuan_team.putExtra("fup", "87");
			shetuan_team.setClass(headView.getContext(), GroupSortActivity.class);
			startActivity(shetuan_team);
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode, so each case relies on the launched activity
		// returning the matching result code. A result code not listed here does nothing.
		switch (resultCode) {
		case XixiaoquContants.ARESULT_SELECTE_SCHOOL_CODE:
			// This case expects an Intent carrying "scid" and "sname"; popSchoolNameView is the
			// popup label saved when the picker was launched from the popup.
			String selectedSCID = data.getStringExtra("scid");
			String selectedSNAME = data.getStringExtra("sname");
			popSchoolNameView.setText(selectedSNAME);
			// Picking the same school only updates the label. A different school also clears fup
			// and the institute filter and restarts from the first page.
			if (selectedSCID != null && !selectedSCID.equals(tempScid)) {
				tempScid = selectedSCID;
				scid = selectedSCID;
				popSchoolNameView.setText(selectedSNAME);
				index = 0;
				count = 10;
				shetuanAdapter.getList().clear();
				shetuanAdapter.notifyDataSetChanged();
				fup = null;
				GroupsFinderHolder.instituteStrId = null;
				initGrouplist();
			}
			break;
		case XixiaoquContants.GREQUEST_FINDER_TYPE_FILTER:
			// The finder leaves its chosen category in GroupsFinderHolder.fup and returns the name
			// query in the intent; executeRefresh then reloads with both filters.
			fup = GroupsFinderHolder.fup;
			queryStr = data.getStringExtra("groupname");
			executeRefresh();
			break;
		case XixiaoquContants.ARESULT_MANAGER_CODE:
			// Reloads from the first page and keeps the current filters.
			index = 0;
			count = 10;
			shetuanAdapter.getList().clear();
			shetuanAdapter.notifyDataSetChanged();
			initGrouplist();
			break;
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; the worker in initGrouplist
	 * only sends messages, and all list and view changes happen here. Message 1 carries a page and
	 * its generation in arg1, while ERROR, 999 and 120 carry nothing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// A page from an older request is dropped, so a load started by a refresh or a
				// school change is not mixed with one still in flight. Example: loads 3 and 4
				// overlap; the reply tagged 3 is ignored.
				if (msg.arg1 != loadGeneration)
					break;
				tempGroupList = (List<Shetuan>) msg.obj;
				listShetuan.addAll(tempGroupList);
				shetuanAdapter.notifyDataSetChanged();
				// Paging advances only on a full page: with index 0 and 10 rows returned, the next
				// request uses index 10. A shorter page is treated as the last one: index stays
				// put and the bottom listener is removed. Only executeRefresh installs it again.
				if (tempGroupList.size() >= increasedNum) {
					index += increasedNum;
					isRequested = false;
				} else {
					isRequested = true;
					listView.setOnBottomListener(null);
				}

				swipeLayout.setRefreshing(false);
				mProgressBar.setVisibility(View.GONE);
				listView.onBottomComplete();

				// With no rows, the search tip's top margin is set to the header's measured height
				// plus 50 pixels, so the tip sits below the header.
				if (listShetuan.isEmpty()) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchTipLayout
							.getLayoutParams();
					lp.topMargin = headView.getHeight() + 50;
					searchTipLayout.setLayoutParams(lp);
					searchTipLayout.setVisibility(View.VISIBLE);
				} else
					searchTipLayout.setVisibility(View.GONE);

				break;
			}
			// Network failure, or a reply containing "error": clears isRequested so reaching the
			// bottom can retry.
			case HandlerConstants.ERROR:
				isRequested = false;
				mProgressBar.setVisibility(View.GONE);
				if (getActivity() != null)
					Toast.makeText(getActivity(), "您的网络出现异常，请检查！",
							Toast.LENGTH_LONG).show();
				listView.onBottomComplete();
				swipeLayout.setRefreshing(false);
				break;
			// Parse failure. The worker sets isRequested to true before sending this and this case
			// leaves it, so the bottom listener declines to load until a later full page or an
			// ERROR message clears it.
			case 999:
				mProgressBar.setVisibility(View.GONE);
				listView.onBottomComplete();
				swipeLayout.setRefreshing(false);
				break;
			// Reply with neither "groupinfo" nor "error": stops the spinners and reports that
			// there is no more data; isRequested is left unchanged.
			case 120:
				mProgressBar.setVisibility(View.GONE);
				listView.onBottomComplete();
				swipeLayout.setRefreshing(false);
				if (getActivity() != null)
					Toast.makeText(getActivity(), "已经么有数据了！", Toast.LENGTH_LONG)
							.show();
				// 已经无数据了
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The worker reads index, count, scid, queryStr, fup and GroupsFinderHolder.instituteStrId
	 * when it builds the request, so callers set them before calling. It does not check
	 * isRequested, so direct calls from the refresh paths always start a request.
	 */
	private void initGrouplist() {
		// Each request fills a page list of its own, and the handler appends it to listShetuan
		// once message 1 arrives, unless a newer request has started since.
		final int generation = ++loadGeneration;

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> grouplist = new HashMap<String, String>();
				grouplist.put("uid", uid);
				grouplist.put("index", String.valueOf(index));
				grouplist.put("count", String.valueOf(count));
				// fup is skipped when null or "0", but the institute id is sent whenever it is
				// non-empty, so the "0" that onRefresh stores goes out as sdid "0".
				if (scid != null)
					grouplist.put("sid", scid);
				if (queryStr != null && !queryStr.isEmpty())
					grouplist.put("querystr", queryStr);
				if (fup != null && !fup.equals("0"))
					grouplist.put("fup", fup);
				if (GroupsFinderHolder.instituteStrId != null
						&& !GroupsFinderHolder.instituteStrId.isEmpty())
					grouplist.put("sdid", GroupsFinderHolder.instituteStrId);

				// Blocking call on this worker thread; a null result is handled below as a network
				// error.
				String groupResult = HttpTools
						.getData(grouplist,
								"http://test.example/service/v22/appgroupservice.php?action=getUserinfoAndGroups");

				// The reply is checked as text first: containing "groupinfo" means parse a page;
				// otherwise null or text containing "error" sends ERROR and anything else sends
				// 120.
				if (groupResult != null && groupResult.contains("groupinfo")) {
					JSONArray jsonArray;
					try {
						jsonArray = new JSONObject(groupResult)
								.getJSONArray("groupinfo");

						// Each field is read with getString or getInt, which throw JSONException
						// for a missing key, so one bad row turns the whole page into the 999
						// path.
						List<Shetuan> pageList = new ArrayList<Shetuan>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							Shetuan shetuan = new Shetuan();
							shetuan.setFid(json.getInt("fid"));
							shetuan.setName(json.getString("name"));
							shetuan.setSid(json.getString("sid"));
							shetuan.setSdid(json.getString("sdid"));
							shetuan.setDescription(json.getString("kouhao"));
							shetuan.setMembernum(json.getInt("membernum"));
							shetuan.setUnshurank(json.getString("unshurank"));
							shetuan.setIcon(json.getString("icon"));

							// Both branches store the level text as read; a level of "null" stays
							// that text, which the item click handles like an empty level.
							String le = json.getString("level");
							if (le.equals("null")) {
								shetuan.setLevel("null");
							} else {
								shetuan.setLevel(le);
							}

							pageList.add(shetuan);
						}

						// arg1 carries the generation so handler case 1 can drop stale pages.
						handler.obtainMessage(1, generation, 0, pageList).sendToTarget();
					} catch (Exception e) {
						isRequested = true;
						handler.sendEmptyMessage(999);
						e.printStackTrace();
					}
				} else {
					if (groupResult == null || groupResult.contains("error"))
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					else
						handler.sendEmptyMessage(120);
				}

			}

		});
		thread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reloads when the stored school has changed since the rows were loaded. By the time this body
	 * runs, isSameSCID has already reset paging, cleared rows and updated tempScid; scid is then
	 * read again, with default "3", so requests use the new school. fup, queryStr and the bottom
	 * listener are left as they are.
	 */
	public void reLoadUIValue() {
		if (view != null && !isSameSCID()) {
			index = 0;
			count = 10;
			scid = school_shared.getString("scid", "3");
			tempScid = this.scid;
			shetuanAdapter.getList().clear();
			initGrouplist();
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh drops every filter, both the local fields and the finder state kept in
		// GroupsFinderHolder, so the finder's stored selection is reset as well.
		queryStr = null;
		fup = null;
		GroupsFinderHolder.typeViewId = R.id.all;
		GroupsFinderHolder.instituteStrId = "0";
		GroupsFinderHolder.fup = "0";
		executeRefresh();
	}

	@Override
	public void onPause() {
		super.onPause();

		// The popup is shown as a drop-down under schoolTitleView, so it is closed when the
		// fragment pauses.
		if (exchangePop.isShowing())
			exchangePop.dismiss();
	}

	/**
	 * Restarts from the first page with whatever filters are set. The refresh spinner and progress
	 * bar are hidden right after the request starts, not when it ends. The bottom listener is
	 * installed again because handler case 1 removes it after a short page; this listener also
	 * stops the refresh spinner when a load is already running.
	 */
	private void executeRefresh() {
		index = 0;
		count = 10;
		shetuanAdapter.getList().clear();
		shetuanAdapter.notifyDataSetChanged();
		initGrouplist();
		swipeLayout.setRefreshing(false);
		mProgressBar.setVisibility(View.GONE);
		listView.setOnBottomListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isRequested) {
					isRequested = true;
					initGrouplist();
				} else {
					listView.onBottomComplete();
					swipeLayout.setRefreshing(false);
				}
			}
		});

	}
}
