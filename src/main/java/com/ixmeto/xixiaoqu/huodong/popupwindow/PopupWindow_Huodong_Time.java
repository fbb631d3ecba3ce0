/*
 * Shows a bottom popup with a date picker and a 24-hour time picker, and keeps two formatted
 * copies of the chosen moment: a slash form returned by gettiem and a dash form returned by
 * getVoeteTime. The constructor seeds both from the current time. Each picker listener then
 * rebuilds only its own half (ymd and voteYmd, or hm) and recombines it with the stored other
 * half, so the strings stay current without reading the pickers back. The caller's listener is
 * attached only to the finish view, and reading before any change yields the time at construction.
 */
package com.ixmeto.xixiaoqu.huodong.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.utils.PickerView;

import java.util.Calendar;

public class PopupWindow_Huodong_Time extends PopupWindow {

	private View HuodongTimeView;
	private TextView finish;
	/**
	 * Current-time parts captured at construction; month is Calendar's zero-based value, so every
	 * display form adds 1.
	 */
	int year, month, day,hour,minute;
	/**
	 * Two-digit zero-padded forms of the parts above.
	 */
	String month_10, day_10, hour_10,minute_10;

	PickerView hour_pv;// 小时picker

	/**
	 * The date half and time half are kept apart so either listener can rebuild the combined
	 * strings with the other half untouched.
	 */
	public String ymd,checked_huoodngtime,voteYmd,voteTimeFormat;
	public String hm,hour_im;
	
	public PopupWindow_Huodong_Time(Activity mContext, View.OnClickListener itemsOnClick) {
		super(mContext);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		HuodongTimeView = inflater.inflate(R.layout.select_huodong_time, null);

		finish = (TextView) HuodongTimeView.findViewById(R.id.finish);
		finish.setOnClickListener(itemsOnClick);
		
		DatePicker datePicker = (DatePicker) HuodongTimeView.findViewById(R.id.huodong_date_picker);
		TimePicker timePicker = (TimePicker) HuodongTimeView.findViewById(R.id.huodong_timePicker);

		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		
		// Example: Calendar month 2 plus 1 gives 3, padded to "03"; month 9 gives 10 and stays
		// "10".
		if (month + 1 < 10) {
			month_10 = "0" + (month + 1);
		} else {
			month_10 = Integer.toString(month + 1);// 默认未点击
		}

		if (day < 10) {
			day_10 = "0" + day;
		} else {
			day_10 = Integer.toString(day);// 默认未点击
		}

		// 小时
		if (hour < 10) {
			hour_10 = "0" + hour;
		} else {
			hour_10 = Integer.toString(hour);
		}

		if (minute < 10) {
			minute_10 = "0" + minute;
		} else {
			minute_10 = Integer.toString(minute);
		}
		
		// For month index 2, day 5 and time 9:07, the combined strings become "<year>/03/05 09:07"
		// and "<year>-03-05 09:07".
		ymd = year + "/" + month_10 + "/" + day_10;// 默认未点击
		voteYmd = year + "-" + month_10 + "-" + day_10;// 默认未点击
		
		hm = hour_10 + ":" + minute_10;
		
		
		//默认无动作，直接提取当前时间
		checked_huoodngtime = ymd + " " + hm;
		voteTimeFormat = voteYmd + " " + hm;
		
		// init takes the zero-based month, matching Calendar; the listener's year parameter
		// shadows the field, which keeps its value from construction.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				
				String month_new,day_new;
				if (monthOfYear + 1 < 10) {
					month_new = "0" + (monthOfYear + 1);
				} else {
					month_new = Integer.toString(monthOfYear + 1);// 默认未点击
				}
				
				if (dayOfMonth < 10) {
					day_new = "0" + dayOfMonth;
				} else {
					day_new = Integer.toString(dayOfMonth);// 默认未点击
				}
				
				ymd = year + "/" + month_new + "/" + day_new;// 默认未点击
				voteYmd = year + "-" + month_new + "-" + day_new;// 默认未点击
				
				checked_huoodngtime = ymd + " " + hm;
				voteTimeFormat = voteYmd + " " + hm;
				
			}
		});
		
		// The hour was set above before this listener was attached, so that call did not run it.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int Minute) {
				String hour_new,minute_new;
				if (hourOfDay < 10) {
					hour_new = "0" + hourOfDay;
				} else {
					hour_new = Integer.toString(hourOfDay);
				}
				
				if (Minute < 10) {
					minute_new = "0" + Minute;
				} else {
					minute_new = Integer.toString(Minute);
				}
				
				hm = hour_new + ":" + minute_new;
				
				checked_huoodngtime = ymd + " " + hm;
				voteTimeFormat = voteYmd + " " + hm;
			}
		});
		
		// 设置SelectPicPopupWindow的View
		this.setContentView(HuodongTimeView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);//fill_parent
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 点击弹窗内容以外的区域时关闭弹窗
		HuodongTimeView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// A release above the top edge of pop_layout, in the root's coordinates, dismisses
				// the popup; every touch is reported as handled.
				int height = HuodongTimeView.findViewById(R.id.pop_layout)
						.getTop();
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

	/*
	 * 获取弹窗时间的方法
	 */
	public String gettiem(){
		
		return checked_huoodngtime;
	}
	
	/*
	 * 获取详情页投票结束时间方法
	 */
	public String getVoeteTime(){
		
		return voteTimeFormat;
	}
}
