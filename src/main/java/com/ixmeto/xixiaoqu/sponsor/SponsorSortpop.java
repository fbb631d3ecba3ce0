/*
 * A full-width drop-down popup that lists SponsorSort entries and passes item taps to the listener
 * the caller supplies. The constructor does all the work: it inflates the layout, binds the
 * adapter to the list, sets the window's size, focus and transparent background, and adds a touch
 * listener that closes the popup when a touch is released above the list's container.
 */
package com.ixmeto.xixiaoqu.sponsor;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixmeto.xixiaoqu.R;

import java.util.ArrayList;
import java.util.List;

public class SponsorSortpop extends PopupWindow {

	ListView contentListView;
	SponsorPopAdapter adapter;
	private View view;

	List<SponsorSort> contents = new ArrayList<SponsorSort>();

	@SuppressWarnings("deprecation")
	public SponsorSortpop(Context mContext, AdapterView.OnItemClickListener itemClickListener,
			List<SponsorSort> contents) {

		super(mContext);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater
				.inflate(R.layout.pop_content_list, null);
		
		contentListView = (ListView) view.findViewById(R.id.contentListView);
		// The same list object is given to the adapter below, so the field and the adapter share
		// one list.
		this.contents = contents;

		adapter = new SponsorPopAdapter(mContext, contents);
		contentListView.setAdapter(adapter);
		contentListView.setOnItemClickListener(itemClickListener);

		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// view添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// getTop is measured from the inflated root, like event.getY(). For example, if
				// pop_layout starts 120 px down, releasing at y=80 dismisses the popup and
				// releasing at y=200 does not.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true for every event, ACTION_DOWN included, keeps the rest of the
				// gesture coming to this view, so it sees the ACTION_UP that the dismiss check
				// needs.
				return true;
			}
		});

	}

}
