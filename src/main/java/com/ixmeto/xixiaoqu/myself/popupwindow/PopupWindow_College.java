/*
 * Bottom popup that lets the user pick one college name from a PickerView. The constructor copies
 * names from a static college list into data in the same order, so the indexes in data and xueyuan
 * line up. That list is taken from MyselfActivity, or from FoundShetuanActivity when the first is
 * null. The picker's select callback updates checked_college, and callers read the result through
 * getcollege and getcollege_id, typically from the listener passed for the finish button. Tapping
 * above the popup's content dismisses it.
 */
package com.ixmeto.xixiaoqu.myself.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.FoundShetuanActivity;
import com.ixmeto.xixiaoqu.MyselfActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Xueyuan;
import com.ixmeto.xixiaoqu.utils.PickerView;

import java.util.ArrayList;
import java.util.List;

public class PopupWindow_College extends PopupWindow {
	private View CollegeView;
	private TextView finish;
	/**
	 * Holds the name currently chosen, and stays null until there is a name to select.
	 */
	public String checked_college = null;
	PickerView minute_pv;
	List<String> data = null;
	List<Xueyuan> xueyuan;
	String initxueyuaninfo;
	public String college_id;

	public PopupWindow_College(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root layout params are not applied; the window's width
		// and height are set further down instead.
		CollegeView = inflater.inflate(R.layout.select_entencetime, null);

		finish = (TextView) CollegeView.findViewById(R.id.finish);
		// 完成按钮
		finish.setOnClickListener(itemsOnClick);
		minute_pv = (PickerView) CollegeView.findViewById(R.id.minute_pv);

		if (data == null) {
			this.data = new ArrayList<String>();
		}
		if (xueyuan == null) {
			xueyuan = new ArrayList<Xueyuan>();
		}

		// MyselfActivity's list is used when both are set. With neither set, the empty list
		// created above stays, and the picker gets no names.
		if (MyselfActivity.xueyuan != null) {
			xueyuan = MyselfActivity.xueyuan;
		} else if (FoundShetuanActivity.xueyuan != null) {
			xueyuan = FoundShetuanActivity.xueyuan;
		}
		int size = xueyuan.size();
		String[] xueyuan_name = new String[size];
		for (int i = 0; i < size; i++) {
			xueyuan_name[i] = xueyuan.get(i).getSdname();
			data.add(xueyuan_name[i].toString());
		}

		// Preselects the middle name, e.g. 5 names gives index 2. With no colleges nothing is
		// preselected and checked_college stays null.
		if (!data.isEmpty()) {
			checked_college = data.get((int) Math.floor(data.size() / 2));
		}
		minute_pv.setData(data);
		// 添加change事件
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {

			// Fires whenever the picker settles on a name, which keeps checked_college in step
			// with the wheel.
			@Override
			public void onSelect(String text) {
				checked_college = text;
			}
		});

		// 设置弹出窗体的View
		this.setContentView(CollegeView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// CollegeView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		CollegeView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch y is in CollegeView's coordinates and is compared with the top of
				// pop_layout. For example, a release at y 40 with that top at 300 lands above the
				// content and closes the popup.
				int height = CollegeView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root view.
				return true;
			}
		});

	}

	public String getcollege() {
		return checked_college;
	}

	/**
	 * Scans every entry by index and sets college_id from the last one whose name equals
	 * checked_college. With no match, the earlier college_id is returned, which is null at first.
	 */
	public String getcollege_id() {
		for (int j = 0; j < data.size(); j++) {
			if (checked_college.equals(xueyuan.get(j).getSdname())) {
				college_id = Integer.toString(xueyuan.get(j).getSdid());
			}
		}
		return college_id;
	}
}
