/*
 * Shows the position names from MemberManageActivity.zhiwulist in a bottom PickerView and keeps
 * the picked one in checked_zhiwu. The select listener updates that field, and the caller's finish
 * listener reads getzhiwu or getzhiwu_id. The id lookup scans the same shared list the names came
 * from. Releasing a touch above the top of pop_layout closes the popup.
 */
package com.ixmeto.xixiaoqu.shetuanManage.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.MemberManageActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Zhiwu;
import com.ixmeto.xixiaoqu.utils.PickerView;

import java.util.ArrayList;
import java.util.List;

public class PopupWindow_zhiwu extends PopupWindow {

	public String checked_zhiwu = null;
	public String zhiwu_id;
	List<String> data = null;
	List<Zhiwu> zhiwulist;
	private View ZhiwuView;
	private TextView finish;
	PickerView minute_pv;
	String initxueyuaninfo;

	public PopupWindow_zhiwu(Context context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		ZhiwuView = inflater.inflate(R.layout.select_entencetime, null);
		finish = (TextView) ZhiwuView.findViewById(R.id.finish);
		// 设置按钮监听
		finish.setOnClickListener(itemsOnClick);
		minute_pv = (PickerView) ZhiwuView.findViewById(R.id.minute_pv);

		data = new ArrayList<String>();
		zhiwulist = new ArrayList<Zhiwu>();
		// Replaces the new list with the static one, which must be set before construction. The
		// popup then shares that list rather than copying it.
		zhiwulist = MemberManageActivity.zhiwulist;

		int size = zhiwulist.size();
		for (int i = 0; i < size; i++) {
			data.add(zhiwulist.get(i).getFpname());
		}
		// Preselects the middle position, for example index 2 of 5. With no positions nothing
		// is preselected and checked_zhiwu stays null.
		if (!data.isEmpty()) {
			checked_zhiwu = data.get((int) Math.floor(data.size() / 2));
		}
		minute_pv.setData(data);
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				checked_zhiwu = text;
			}
		});

		// 设置PopupWindow的View
		this.setContentView(ZhiwuView);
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
		// ZhiwuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		ZhiwuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only a release counts: ACTION_UP with y above the top of pop_layout dismisses
				// the popup, and returning true consumes every touch.
				int height = ZhiwuView.findViewById(R.id.pop_layout).getTop();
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

	public String getzhiwu() {
		return checked_zhiwu;
	}

	/**
	 * The loop runs over data's size, so zhiwulist must not shrink after construction. Returns
	 * getFpid of the last matching position unchanged, with no conversion. With no positions the
	 * loop is skipped and null is returned.
	 */
	public String getzhiwu_id() {
		for (int j = 0; j < data.size(); j++) {

			if (checked_zhiwu.equals(zhiwulist.get(j).getFpname())) {
				zhiwu_id = zhiwulist.get(j).getFpid();
			}

		}
		return zhiwu_id;
	}
}
