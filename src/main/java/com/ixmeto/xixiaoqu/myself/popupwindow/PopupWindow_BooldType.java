/*
 * A bottom popup that lets the user pick a blood type on a PickerView wheel and keeps the current
 * pick in checked_booldtype. The constructor fills the wheel and presets the pick to the middle
 * label. The picker's select callback then overwrites the pick each time the wheel settles. The
 * finish button runs the listener passed in by the caller, and getbloodtype returns the pick as it
 * stands at that moment. A touch released above pop_layout dismisses the window.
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

public class PopupWindow_BooldType extends PopupWindow
{
	private View BooldTypeView;
	PickerView minute_pv;
	private TextView finish;

	/**
	 * Starts null but is assigned in the constructor, so a constructed popup already holds one of
	 * the five labels.
	 */
	public String checked_booldtype = null;

	@SuppressLint("ClickableViewAccessibility")
	public PopupWindow_BooldType(Activity context, View.OnClickListener itemsOnClick)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		BooldTypeView = inflater.inflate(R.layout.select_entencetime, null);
		finish = (TextView) BooldTypeView.findViewById(R.id.finish);
		//添加监听
		finish.setOnClickListener(itemsOnClick);
		minute_pv = (PickerView) BooldTypeView.findViewById(R.id.minute_pv);
		String[] bloodtype = { "未知", "A型", "B型", "AB型", "O型" };
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < bloodtype.length; i++)
		{
			data.add(bloodtype[i].toString());
		}
		// Integer division already floors the index: five labels give 5 / 2 = 2, so the pick
		// starts as "B型" before the user moves the wheel.
		checked_booldtype = data.get((int) Math.floor(data.size() / 2));
		// 设置数据
		minute_pv.setData(data);

		minute_pv.setOnSelectListener(new PickerView.onSelectListener()
		{
			@Override
			public void onSelect(String text)
			{
				// Each wheel selection overwrites the stored pick, so the getter reports the last
				// label the user stopped on.
				checked_booldtype = text;
			}
		});

		// 设置选择器的布局
		this.setContentView(BooldTypeView);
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
		BooldTypeView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The event's y is in this root view's coordinates and is compared with the top of
				// pop_layout as reported by getTop. Only an ACTION_UP above that edge closes the
				// window; a release at or below it leaves the window open.
				int height = BooldTypeView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including ACTION_DOWN,
				// which is what lets the later ACTION_UP reach this listener.
				return true;
			}
		});
	}

	public String getbloodtype()
	{
		return checked_booldtype;
	}

}
