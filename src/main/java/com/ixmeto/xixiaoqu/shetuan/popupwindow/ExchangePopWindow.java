/*
 * Shows a small transparent popup that displays a school name passed in by the caller. Tapping
 * anywhere on its root view hands the name TextView back through ViewClickListener, so the caller
 * decides what the tap does.
 */
package com.ixmeto.xixiaoqu.shetuan.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;

public class ExchangePopWindow extends PopupWindow {
	private View view;
	private Context context;
	
	private String schoolName;
	
	ViewClickListener viewListener;

	/**
	 * vl is called on every tap with no null check, so it must not be null.
	 */
	public ExchangePopWindow(final Context context,ViewClickListener vl,String schoolName) {
	super(context);
		
	this.context = context;
	this.viewListener = vl;
	this.schoolName = schoolName;
	
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	view = inflater.inflate(R.layout.school_exchange, null);
	
	// Declared final so the click listener below can capture it.
	final TextView t = (TextView)view.findViewById(R.id.selectedSchoolName);
	t.setText(schoolName);

	// 设置动画
	this.setAnimationStyle(R.style.popexchangeAnimation);
		
	view.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Passes the TextView itself rather than its text, so the listener can read or change
			// what is shown.
			viewListener.click(t);
			
		}
		
	});

	// 设置视图
	this.setContentView(view);
	// 设置弹出窗体的宽
	this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
	// 设置弹出窗体的高
	this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	// 实例化一个透明的ColorDrawable
	ColorDrawable dw = new ColorDrawable(0x00000000);
	// 设置弹出窗体的背景
	this.setBackgroundDrawable(dw);
}

public interface ViewClickListener{
	public void click(TextView t);
}
public String getSchoolName() {
	return schoolName;
}
/**
 * Only updates the field; the TextView keeps the text set in the constructor.
 */
public void setSchoolName(String schoolName) {
	this.schoolName = schoolName;
}

	
	
}
