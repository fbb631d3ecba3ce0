/*
 * Builds a drop-down popup of eleven activity-category rows from the select_huodong_allhuodong
 * layout. Every row gets the same click listener from the caller, so the caller must tell rows
 * apart from the clicked View. The public string fields hold the Chinese label paired with each
 * row, and the getters return them. The popup spans the screen width, wraps its height and takes
 * focus, and is ready to show once the constructor returns.
 */
package com.ixmeto.xixiaoqu.huodong.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixmeto.xixiaoqu.R;

public class PopupWindow_Huodong_Allhuodong extends PopupWindow {

	private View AllHuodongView;
	/**
	 * Row containers found by id in the inflated layout; each one is given the caller's listener.
	 */
	LinearLayout drop_allhuodong, drop_shetuan,drop_banji,drop_wanhui,
	drop_yule,drop_lianyi,drop_bisai,drop_gongyi,drop_jiangzuo,drop_zhanlan,drop_yundong;
	
	/**
	 * Labels set once in the constructor, one per row in the same order; they are public, so
	 * callers may read them directly or through the getters.
	 */
	public String allhuodong,shetuan,banji,wanhui,yule,lianyi,bisai,gongyi,jiangzuo,zhanlan,yundong;
	
	public PopupWindow_Huodong_Allhuodong(Context mContext, View.OnClickListener itemsOnClick) {
		super(mContext);
		
		// Inflating with a null parent leaves the root's layout params unapplied; the setWidth and
		// setHeight calls below decide the popup's size.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AllHuodongView = inflater.inflate(R.layout.select_huodong_allhuodong, null);

		drop_allhuodong = (LinearLayout) AllHuodongView.findViewById(R.id.drop_allhuodong);
		allhuodong="所有活动";
		drop_allhuodong.setOnClickListener(itemsOnClick);
		drop_shetuan = (LinearLayout) AllHuodongView.findViewById(R.id.drop_shetuan);
		shetuan="社团";
		drop_shetuan.setOnClickListener(itemsOnClick);
		drop_banji = (LinearLayout) AllHuodongView.findViewById(R.id.drop_banji);
		banji="班级";
		drop_banji.setOnClickListener(itemsOnClick);
		drop_wanhui = (LinearLayout) AllHuodongView.findViewById(R.id.drop_wanhui);
		wanhui="晚会";
		drop_wanhui.setOnClickListener(itemsOnClick);
		drop_yule = (LinearLayout) AllHuodongView.findViewById(R.id.drop_yule);
		yule="娱乐";
		drop_yule.setOnClickListener(itemsOnClick);
		drop_lianyi = (LinearLayout) AllHuodongView.findViewById(R.id.drop_lianyi);
		lianyi="联谊";
		drop_lianyi.setOnClickListener(itemsOnClick);
		drop_bisai = (LinearLayout) AllHuodongView.findViewById(R.id.drop_bisai);
		bisai="比赛";
		drop_bisai.setOnClickListener(itemsOnClick);
		drop_gongyi = (LinearLayout) AllHuodongView.findViewById(R.id.drop_gongyi);
		gongyi="公益";
		drop_gongyi.setOnClickListener(itemsOnClick);
		drop_jiangzuo = (LinearLayout) AllHuodongView.findViewById(R.id.drop_jiangzuo);
		jiangzuo="讲座";
		drop_jiangzuo.setOnClickListener(itemsOnClick);
		drop_zhanlan = (LinearLayout) AllHuodongView.findViewById(R.id.drop_zhanlan);
		zhanlan="展览";
		drop_zhanlan.setOnClickListener(itemsOnClick);
		drop_yundong = (LinearLayout) AllHuodongView.findViewById(R.id.drop_yundong);
		yundong="运动";
		drop_yundong.setOnClickListener(itemsOnClick);
		
		// 设置SelectPicPopupWindow的View
		this.setContentView(AllHuodongView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);//fill_parent
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// With the non-null background set above and outside touch enabled, a tap outside the
		// popup window dismisses it.
		this.setOutsideTouchable(true);
		// Returns true for each touch that reaches the root view, so the event counts as handled
		// there.
		AllHuodongView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = AllHuodongView.findViewById(R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return true;
			}
		});
	}
	
///////////////////////////////////////////////////////////////////////////////////////////	
	
	public String getallhuodong(){
		
		// Each getter in this block returns its row's label as set in the constructor, or whatever
		// a caller has since written into the public field.
		return allhuodong;
	}
	
	public String getshetuan(){
		return shetuan;
	}
	
	public String getbanji(){
		return banji;
	}
	
	public String getwanhui(){
		return wanhui;
	}
	
	public String getyule(){
		return yule;
	}
	
	public String getlianyi(){
		return lianyi;
	}
	
	public String getbisai(){
		return bisai;
	}
	
	public String getgongyi(){
		return gongyi;
	}
	
	public String getjiangzuo(){
		return jiangzuo;
	}
	
	public String getzhanlan(){
		return zhanlan;
	}
	
	public String getyundong(){
		return yundong;
	}
	
}
