package com.ixmeto.xixiaoqu.wedget.swiptlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List with a "load more" footer. While a bottom listener is set the footer shows 加载更多; a tap
 * on it, or scrolling to the end of the list, calls the listener once and shows 加载中 until the
 * caller reports onBottomComplete(). Without a listener (nothing more to load) the footer is
 * hidden.
 */
public class SwipeListView extends ListView implements AbsListView.OnScrollListener {

	private TextView footerText;
	private OnClickListener onBottomListener;
	private boolean loading;

	public SwipeListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		footerText.setPadding(padding, padding, padding, padding);
		footerText.setGravity(Gravity.CENTER);
		footerText.setTextColor(0xff888888);
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnBottomListener(OnClickListener onBottomListener) {
		this.onBottomListener = onBottomListener;
		loading = false;
		updateFooter();
	}

	public void onBottomComplete() {
		loading = false;
		updateFooter();
	}

	private void updateFooter() {
		footerText.setVisibility(onBottomListener == null ? View.GONE : View.VISIBLE);
		footerText.setText(loading ? "加载中..." : "加载更多");
	}

	private void loadMore() {
		if (onBottomListener != null && !loading) {
			loading = true;
			updateFooter();
			onBottomListener.onClick(footerText);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
