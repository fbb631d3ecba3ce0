/*
 * Shows a full-width, focusable popup listing colleges taken from GroupSortActivity.xueyuan
 * through a XueyuanAdapter. Tapping an item goes to the caller's OnItemClickListener, which gets
 * the position and can look the entry up in that same list.
 */
package com.ixmeto.xixiaoqu.shetuan.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixmeto.xixiaoqu.GroupSortActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.adapter.XueyuanAdapter;
import com.ixmeto.xixiaoqu.entity.Xueyuan;

import java.util.ArrayList;

public class PopupWindow_Shetuan_AllXueyuan extends PopupWindow {

	private View AllXueyuanView;
	public String sdid, sdname;
	ListView myshetuan_college_listview;
	ArrayList<Xueyuan> xueyuanlist ;
	XueyuanAdapter adapter;
	
	public PopupWindow_Shetuan_AllXueyuan(Context context,AdapterView.OnItemClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AllXueyuanView = inflater.inflate(R.layout.select_shetuan_allxueyuan, null);
		
		myshetuan_college_listview = (ListView)AllXueyuanView.findViewById(R.id.myshetuan_college_listview);
		
		xueyuanlist = new ArrayList<Xueyuan>();
		
		// Takes the shared static list itself, not a copy. Later changes to its contents appear
		// once the adapter is notified, but if the static field is later pointed at a new list,
		// this popup never sees it.
		xueyuanlist = GroupSortActivity.xueyuan;
		
		// Uses the inflated view's context, which is the context passed to the constructor.
		adapter = new XueyuanAdapter(AllXueyuanView.getContext(),xueyuanlist);
		
		myshetuan_college_listview.setAdapter(adapter);
		myshetuan_college_listview.setOnItemClickListener(itemsOnClick);
		
		// 设置弹出窗体的视图
		this.setContentView(AllXueyuanView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Consumes every touch that reaches the root view; list item clicks are still delivered
		// through the ListView.
		AllXueyuanView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = AllXueyuanView.findViewById(R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return true;
			}
		});

	}
}
