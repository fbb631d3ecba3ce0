/*
 * Shows a full-width popup with four sort options, all sent to one caller-supplied
 * OnClickListener. Three options also have a fixed display label, set in the constructor and read
 * back through the getters. The caller can use these to show the chosen sort. The default option
 * has no label.
 */
package com.ixmeto.xixiaoqu.shetuan.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixmeto.xixiaoqu.R;

public class PopupWindow_Shetuan_Sort extends PopupWindow {

	private View SortView;
	LinearLayout  shetuan_join_renshu, shetuan_huoyue, shetuan_xingji;
	LinearLayout default_sort;
	/**
	 * Public and assigned only in the constructor, so the getters return these same strings unless
	 * a caller reassigns them.
	 */
	public String join_renshu,huoyue,xingji;

	public PopupWindow_Shetuan_Sort(Context context,View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SortView = inflater.inflate(R.layout.select_shetuan_sort, null);

		shetuan_join_renshu = (LinearLayout) SortView.findViewById(R.id.shetuan_join_renshu);
		// Each label is set next to its row, so a handler that matches the member-count row by id
		// can pair it with getjoin_renshu().
		join_renshu = "成员人数";
		shetuan_join_renshu.setOnClickListener(itemsOnClick);
		
		shetuan_huoyue = (LinearLayout) SortView.findViewById(R.id.shetuan_huoyue);
		huoyue = "活跃指数";
		shetuan_huoyue.setOnClickListener(itemsOnClick);
		
		shetuan_xingji = (LinearLayout) SortView.findViewById(R.id.shetuan_xingji);
		xingji = "社团星级";
		shetuan_xingji.setOnClickListener(itemsOnClick);
		
		// Shares the same listener but has no label field or getter.
		default_sort = (LinearLayout) SortView.findViewById(R.id.default_sort);
		default_sort.setOnClickListener(itemsOnClick);
		
		// 设置弹出窗体的视图
		this.setContentView(SortView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Returns true for every event, so touches on the root view are swallowed while row clicks
		// still reach itemsOnClick.
		SortView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = SortView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return true;
			}
		});
	}

	/**
	 * Returns the current field value, which starts as the constructor's label.
	 */
	public String getjoin_renshu() {
		return join_renshu;

	}
	
	public String gethuoyue() {
		return huoyue;

	}
	
	public String getxingji() {
		return xingji;

	}
}
