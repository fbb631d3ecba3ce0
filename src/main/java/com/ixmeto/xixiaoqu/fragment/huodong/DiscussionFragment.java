/*
 * Shows seven hard-coded sample discussion entries in a pull-to-refresh list. onCreateView
 * inflates the layout and keeps its root view. onActivityCreated then uses that root view to find
 * the swipe container and the list, so these two callbacks must run in that order. A pull-down
 * gesture calls onRefresh, which clears the spinner and redraws the list after a delay.
 */
package com.ixmeto.xixiaoqu.fragment.huodong;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.adapter.DiscussionAdapter;
import com.ixmeto.xixiaoqu.entity.Discussion;

import java.util.ArrayList;

public class DiscussionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	private View view;
	private ListView listView;
	private SwipeRefreshLayout swipeLayout;
	private DiscussionAdapter adapter;
	private ArrayList<Discussion> list;

	public static DiscussionFragment newInstance() {
		DiscussionFragment newFragment = new DiscussionFragment();
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.discussionfragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment itself receives pull gestures through onRefresh, and the spinner cycles
		// through the four colours given here.
		swipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// All seven entries have ids 1 to 7 and share the same text, author and time.
		list = new ArrayList<Discussion>();
		list.add(new Discussion(1, "学校电视台将于本周五开展学校新闻播报比赛"
				+ "学校电视台将于本周五开展", "张三", "昨天 18:00"));
		list.add(new Discussion(2, "学校电视台将于本周五开展学校新闻播报比赛"
				+ "学校电视台将于本周五开展", "张三", "昨天 18:00"));
		list.add(new Discussion(3, "学校电视台将于本周五开展学校新闻播报比赛"
				+ "学校电视台将于本周五开展", "张三", "昨天 18:00"));
		list.add(new Discussion(4, "学校电视台将于本周五开展学校新闻播报比赛"
				+ "学校电视台将于本周五开展", "张三", "昨天 18:00"));
		list.add(new Discussion(5, "学校电视台将于本周五开展学校新闻播报比赛"
				+ "学校电视台将于本周五开展", "张三", "昨天 18:00"));
		list.add(new Discussion(6, "学校电视台将于本周五开展学校新闻播报比赛"
				+ "学校电视台将于本周五开展", "张三", "昨天 18:00"));
		list.add(new Discussion(7, "学校电视台将于本周五开展学校新闻播报比赛"
				+ "学校电视台将于本周五开展", "张三", "昨天 18:00"));

		listView = (ListView) view.findViewById(R.id.discussionlist);
		// Passing null removes the separator lines between rows.
		listView.setDivider(null);
		adapter = new DiscussionAdapter(view.getContext(), list);
		listView.setAdapter(adapter);

	}

	@Override
	public void onRefresh() {
		// The Handler is created on the calling thread, which is the UI thread for swipe
		// callbacks, so run executes there after 1000 ms. It stops the spinner and asks the
		// adapter to redraw, and the list contents stay as they are.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(false);
				adapter.notifyDataSetChanged();
			}
		}, 1000);
	}
}
