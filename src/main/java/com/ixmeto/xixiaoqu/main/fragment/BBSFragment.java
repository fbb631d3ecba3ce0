/*
 * The fragment pages through posts. executeRefresh clears the list, resets index and asks for the
 * first page. requestSubjects builds the query from the stored uid, the school id, the filter type
 * and the filter text. The handler appends each page, then either advances index or removes the
 * bottom listener. isRequested blocks a second bottom load while one is running. A reload comes
 * from first creation, a pull-down, the refresh broadcast or the finder result.
 */
package com.ixmeto.xixiaoqu.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.BBSDetailActivity;
import com.ixmeto.xixiaoqu.BBSFinder;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.adapter.BBSAdapter;
import com.ixmeto.xixiaoqu.bean.BBSModel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.fragment.huodong.XixiaoquFragment;
import com.ixmeto.xixiaoqu.initview.InitView;
import com.ixmeto.xixiaoqu.search.holder.BBSFinderHolder;
import com.ixmeto.xixiaoqu.utils.DataTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquContants;
import com.ixmeto.xixiaoqu.wedget.swiptlistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 广场: the posts of the chosen school, filtered by BBSFinder (type in BBSFinderHolder.typeId,
 * text in queryStr); reloaded on "action.bbs.refresh".
 */
public class BBSFragment extends XixiaoquFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Kept across onCreateView calls so the loaded list and adapter survive when the tab is
	 * recreated.
	 */
	private View view;
	private SwipeListView listView;
	private SwipeRefreshLayout swipeLayout;
	private ProgressBar mProgressBar;
	private List<BBSModel> list = new ArrayList<BBSModel>();
	private BBSAdapter adapter;
	private String uid;
	private String queryStr;
	/** The next page is index..index+count; a short page ends the paging (isRequested stays true). */
	private int index = 0;
	/**
	 * Page size. With count 6, the first request asks for index 0, and a full page of 6 moves the
	 * next request to index 6.
	 */
	private int count = 6;
	/**
	 * True from the moment a request is sent until a full page or an error arrives.
	 */
	private boolean isRequested = false;

	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so there is one registration
	 * per view lifetime.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			executeRefresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views, adapter and first load are set up only once. Later calls reuse the cached view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_bbs, null);
			mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
			swipeLayout.setOnRefreshListener(this);
			listView = (SwipeListView) view.findViewById(R.id.bbs_list_view);
			InitView.instance().initSwipeRefreshLayout(swipeLayout);
			InitView.instance().initListView(listView, getActivity());
			// Replaces the 0.5dp divider set just above with an 8dp gap between posts.
			listView.setDividerHeight(DataTools.dip2px(getActivity(), 8));
			view.findViewById(R.id.bbs_finder_btn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The result is matched on resultCode in onActivityResult, not on this
							// request code.
							startActivityForResult(new Intent(getActivity(), BBSFinder.class), 3004);
						}
					});
			// Must run before executeRefresh, which calls adapter.notifyDataSetChanged.
			initAdapter();
			executeRefresh();
		}
		// The cached view may still hang in the container of the last time the tab was shown.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		getActivity().registerReceiver(mRefreshBroadcastReceiver,
				new IntentFilter("action.bbs.refresh"));
		return view;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
		super.onDestroyView();
	}

	private void initAdapter() {
		adapter = BBSDetailActivity.bindPostList(getActivity(), listView, list, handler,
				new BBSDetailActivity.PostOpener() {
					@Override
					public void open(Intent intent) {
						// Opened for a result so that a result code of 99 from the post screen can
						// drop deleted posts.
						startActivityForResult(intent, 1001);
					}
				});
		adapter.setShareListener(new BBSAdapter.ShareListener() {
			@Override
			public void showShare() {
				ShareSDK.initSDK(getActivity());
				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(getString(R.string.share));
				oks.setText(getString(R.string.app_name));
				oks.setSite(getString(R.string.app_name));
				oks.show(getActivity());
			}
		});
	}

	private void requestSubjects() {
		// Set before sending so that a bottom pull during the request does not start a second one.
		isRequested = true;
		uid = SharedPreferencesTools.getInstance(getActivity()).getValue("uid");
		// Falls back to school "3" when no school has been saved.
		final String scid = getActivity().getSharedPreferences("school_shared",
				Context.MODE_PRIVATE).getString("scid", "3");
		Map<String, String> params = new HashMap<String, String>();
		params.put("index", String.valueOf(index));
		params.put("count", String.valueOf(count));
		params.put("scid", scid);
		params.put("ptid", BBSFinderHolder.typeId);
		// uid and pname are sent only when non-empty, so a signed-out user or an empty search
		// omits them.
		if (uid != null && !uid.isEmpty()) {
			params.put("uid", uid);
		}
		if (queryStr != null && !queryStr.isEmpty()) {
			params.put("pname", queryStr);
		}
		// The reply comes back through handler as what 1 with a page list, or as ERROR.
		BBSDetailActivity.requestSubjects(params, handler);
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
				// With count 6, a page of 6 adds 6 to index and allows the next load. A page of 4
				// removes the bottom listener and leaves isRequested true, so paging stops until
				// executeRefresh.
				if (page.size() >= count) {
					index += count;
					isRequested = false;
				} else {
					listView.setOnBottomListener(null);
				}
				mProgressBar.setVisibility(View.GONE);
				swipeLayout.setRefreshing(false);
				// Ends the footer loading state whether or not more pages follow.
				listView.onBottomComplete();
				break;
			case HandlerConstants.ERROR:
				// Cleared so the next bottom pull retries the same index.
				isRequested = false;
				mProgressBar.setVisibility(View.GONE);
				swipeLayout.setRefreshing(false);
				listView.onBottomComplete();
				// The reply may arrive after the fragment has left its activity, when getActivity
				// is null.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "请求出错，检查网络或联系管理员！", Toast.LENGTH_LONG).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** Reloads from the first page with the current filter. */
	private void executeRefresh() {
		// The list is cleared and the adapter notified before the request, so old posts vanish at
		// once.
		index = 0;
		list.clear();
		adapter.notifyDataSetChanged();
		requestSubjects();
		// Reinstalled on each refresh because a short page removes it.
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isRequested) {
					requestSubjects();
				} else {
					// A load is already running, so this pull only ends the footer spinner.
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, so any started screen that returns these codes triggers the same
		// handling.
		switch (resultCode) {
		case XixiaoquContants.BRESULT_FINDER_TYPE:
			// The text filter comes from the returned Intent. The type filter is read again from
			// BBSFinderHolder.typeId in requestSubjects.
			queryStr = data.getStringExtra("queryStr");
			executeRefresh();
			break;
		case 99:
			// Code 99 is returned after a post was removed on the detail screen. The list is
			// pruned in place without reloading.
			BBSDetailActivity.removeDeleted(list, adapter);
			break;
		}
	}
}
