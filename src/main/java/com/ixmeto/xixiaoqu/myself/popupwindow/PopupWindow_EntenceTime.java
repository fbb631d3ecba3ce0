/*
 * A popup for choosing a year on a PickerView wheel, with the current choice held in
 * check_ruxuetime. The constructor builds the year strings and presets the choice to the middle
 * year. The picker's select callback then overwrites the choice. The finish button runs the
 * caller's listener, which can read the choice through getruxuetime. Releasing a touch above
 * pop_layout closes the popup.
 */
package com.ixmeto.xixiaoqu.myself.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.utils.PickerView;

import java.util.ArrayList;
import java.util.List;

public class PopupWindow_EntenceTime extends PopupWindow
{
	private View EntenceTimeView;
	PickerView minute_pv;
	private TextView finish;

	public String check_ruxuetime = null;

	@SuppressLint("ClickableViewAccessibility")
	public PopupWindow_EntenceTime(Activity context, View.OnClickListener itemsOnClick)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		EntenceTimeView = inflater.inflate(R.layout.select_entencetime, null);
		finish = (TextView) EntenceTimeView.findViewById(R.id.finish);
		//添加监听
		finish.setOnClickListener(itemsOnClick);
		minute_pv = (PickerView) EntenceTimeView.findViewById(R.id.minute_pv);
		// 设置数据，默认选择中间值
		List<String> data = new ArrayList<String>();
		// The upper bound is exclusive, so the list holds the twelve years 2008 through 2019,
		// stored as strings.
		for (int i = 2008; i < 2020; i++)
			data.add("" + i);
		// With twelve entries the middle index is 12 / 2 = 6, so "2014" is the preset choice.
		check_ruxuetime = data.get((int) Math.floor(data.size() / 2));
		minute_pv.setData(data);

		minute_pv.setOnSelectListener(new PickerView.onSelectListener()
		{
			@Override
			public void onSelect(String text)
			{
				check_ruxuetime = text;
			}
		});

		// 设置选择器的布局
		this.setContentView(EntenceTimeView);
		// 设置弹出窗口的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗口可点击
		this.setFocusable(true);
		// 设置弹出窗口动画
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个颜色驱动
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗口的背景
		this.setBackgroundDrawable(dw);
		// 销毁弹出窗口
		EntenceTimeView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// y is relative to the root view and is compared with pop_layout's top from
				// getTop. Only an ACTION_UP with y above that edge dismisses the popup.
				int height = EntenceTimeView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				// Consuming ACTION_DOWN here is what lets the matching ACTION_UP arrive at this
				// listener.
				return true;
			}
		});
	}

	public String getruxuetime()
	{
		return check_ruxuetime;
	}

}
