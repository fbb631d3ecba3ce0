/*
 * Builds a bottom popup with a PickerView of college names taken from
 * FoundShetuanActivity.xueyuan, with a fixed "校级" entry placed first. The constructor reads that
 * static list, so the list must be filled before the popup is created. The picker's select
 * callback keeps checked_college current. The caller's finish listener then reads getcollege or
 * getcollege_id, and getcollege_id maps the chosen name back to an id by scanning the same list.
 * Releasing a touch above the top of pop_layout dismisses the window.
 */
package com.ixmeto.xixiaoqu.shetuan.popupwindow.found;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.FoundShetuanActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Xueyuan;
import com.ixmeto.xixiaoqu.utils.PickerView;

import java.util.ArrayList;
import java.util.List;

public class PopupWindow_College extends PopupWindow {

	public String checked_college = null;
	public String college_id;
	List<String> data = null;
	/**
	 * Holds the same list object as FoundShetuanActivity.xueyuan rather than a copy, so later
	 * changes to that list are seen by getcollege_id.
	 */
	List<Xueyuan> xueyuan;
	private View CollegeView;
	private TextView finish;
	PickerView minute_pv;
	String initxueyuaninfo;

	public PopupWindow_College(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		CollegeView = inflater.inflate(R.layout.select_entencetime, null);
		finish = (TextView) CollegeView.findViewById(R.id.finish);
		// 设置按钮监听
		finish.setOnClickListener(itemsOnClick);
		minute_pv = (PickerView) CollegeView.findViewById(R.id.minute_pv);

		data = new ArrayList<String>();
		xueyuan = new ArrayList<Xueyuan>();
		xueyuan = FoundShetuanActivity.xueyuan;

		// Has one slot more than there are colleges: index 0 holds "校级", and college i-1 goes to
		// slot i.
		String[] xueyuan_name = new String[xueyuan.size() + 1];
		xueyuan_name[0] = "校级";
		data.add(xueyuan_name[0]);
		for (int i = 1; i < xueyuan_name.length; i++) {
			xueyuan_name[i] = xueyuan.get(i - 1).getSdname();
			data.add(xueyuan_name[i].toString());
		}
		
		// The list is never empty because "校级" is always present. Integer division picks the
		// middle entry, for example 3 colleges give size 4 and index 2.
		checked_college = data.get((int) Math.floor(data.size() / 2));
		minute_pv.setData(data);
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				checked_college = text;
			}
		});

		// 设置PopupWindow的View
		this.setContentView(CollegeView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置PopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// CollegeView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		CollegeView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = CollegeView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	public String getcollege() {
		return checked_college;
	}

	/**
	 * Matches the chosen name against each college. A match gives that college's sdid as text, and
	 * "校级" gives "0". A later match overwrites an earlier one, and with no match the value from
	 * the previous call is returned.
	 */
	public String getcollege_id() {
		for (int j = 0; j < xueyuan.size(); j++) {

			if (checked_college.equals(xueyuan.get(j).getSdname())) {
				college_id = Integer.toString(xueyuan.get(j).getSdid());
			} else if (checked_college.equals("校级")) {
				college_id ="0";
			}
		}
		return college_id;

	}

}
