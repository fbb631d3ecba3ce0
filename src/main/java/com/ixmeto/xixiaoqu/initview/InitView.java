package com.ixmeto.xixiaoqu.initview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;

import com.ixmeto.xixiaoqu.utils.DataTools;
import com.ixmeto.xixiaoqu.wedget.swiptlistview.SwipeListView;

/**
 * Gives the pull-to-refresh lists their common look. Callers set their own listeners and adapter.
 */
public class InitView {

	private static InitView instance;

	private InitView() {
	}

	public static InitView instance() {
		if (instance == null) {
			instance = new InitView();
		}
		return instance;
	}

	/**
	 * The refresh spinner cycles blue, green, orange and red.
	 */
	public void initSwipeRefreshLayout(SwipeRefreshLayout swipeLayout) {
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	/**
	 * No pressed highlight behind rows and a thin (0.5dp) divider; callers change the divider
	 * height where they need another.
	 */
	public void initListView(SwipeListView listView, Context context) {
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(DataTools.dip2px(context, 0.5f));
	}
}
