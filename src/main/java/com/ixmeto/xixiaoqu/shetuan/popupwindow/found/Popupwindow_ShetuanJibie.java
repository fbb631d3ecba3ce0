/*
 * Shows a bottom popup whose PickerView offers two fixed levels, "校级" and "院级", and tracks the
 * current choice in checked_jibie. The select callback overwrites that field on each pick, and the
 * caller's finish listener reads it through getjibie. Releasing a touch above the top of
 * pop_layout dismisses the window, and all other touches on the content view are consumed.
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

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.utils.PickerView;

import java.util.ArrayList;
import java.util.List;

public class Popupwindow_ShetuanJibie extends PopupWindow {

	public String checked_jibie = null;

	private View shetuanjibieView;
	private TextView finish;
	PickerView minute_pv;

	public Popupwindow_ShetuanJibie(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		shetuanjibieView = inflater.inflate(R.layout.select_entencetime, null);
		finish = (TextView) shetuanjibieView.findViewById(R.id.finish);
		// 设置按钮监听
		finish.setOnClickListener(itemsOnClick);
		minute_pv = (PickerView) shetuanjibieView.findViewById(R.id.minute_pv);

		String jibie[] = { "校级", "院级" };
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < jibie.length; i++)
			data.add(jibie[i].toString());

		// Integer division gives 2 / 2 = 1, so "院级" is preselected until the user picks.
		checked_jibie = data.get((int) Math.floor(data.size() / 2));
		minute_pv.setData(data);
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				checked_jibie = text;
			}
		});

		// 设置PopupWindow的View
		this.setContentView(shetuanjibieView);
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
		// shetuanjibieView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		shetuanjibieView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// y is read relative to the view that receives the event. Only ACTION_UP is
				// checked, so a drag that starts outside the panel but ends inside it does not
				// dismiss.
				int height = shetuanjibieView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the content view, including those that do
				// not dismiss.
				return true;
			}
		});

	}

	/**
	 * Returns "院级" until a pick changes it.
	 */
	public String getjibie() {
		return checked_jibie;
	}

}
