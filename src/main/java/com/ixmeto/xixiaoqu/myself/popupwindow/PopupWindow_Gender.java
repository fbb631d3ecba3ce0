/*
 * A popup for choosing a gender from two labels shown on a PickerView wheel. checked_gender holds
 * the current choice and is read through getgender. The constructor sets a default, and the
 * picker's select callback replaces it whenever the wheel settles on the other label. The finish
 * button delegates to the listener passed in. A touch released above pop_layout dismisses the
 * window.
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

public class PopupWindow_Gender extends PopupWindow
{
	private View GenderView;
	PickerView minute_pv;
	private TextView finish;

	/**
	 * Assigned in the constructor, so after construction it holds one of the two labels rather
	 * than null.
	 */
	public String checked_gender = null;

	@SuppressLint("ClickableViewAccessibility")
	public PopupWindow_Gender(Activity context, View.OnClickListener itemsOnClick)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 绑定弹出窗口视图
		GenderView = inflater.inflate(R.layout.select_entencetime, null);
		// 完成按钮用于确定所选性别
		finish = (TextView) GenderView.findViewById(R.id.finish);
		// 添加监听事件
		finish.setOnClickListener(itemsOnClick);
		// 获取选择框pickerview
		minute_pv = (PickerView) GenderView.findViewById(R.id.minute_pv);
		String[] gender = { "男", "女" };
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < gender.length; i++)
		{
			data.add(gender[i].toString());
		}

		// 默认选择中间值
		checked_gender = data.get((int) Math.floor(data.size() / 2));

		minute_pv.setData(data);

		minute_pv.setOnSelectListener(new PickerView.onSelectListener()
		{
			@Override
			public void onSelect(String text)
			{
				// The stored value is the label text itself, one of the two strings in gender.
				checked_gender = text;
			}
		});

		// 设置选择器的布局
		this.setContentView(GenderView);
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
		GenderView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Compares the release point's y, in root-view coordinates, with the top of
				// pop_layout. A release above that line dismisses the window; any other touch
				// leaves it open.
				int height = GenderView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				// Every event is consumed, so the gesture's ACTION_UP still reaches this listener
				// after its ACTION_DOWN.
				return true;
			}
		});
	}

	public String getgender()
	{
		return checked_gender;
	}

}
