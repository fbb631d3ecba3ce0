/*
 * Shows a full-width popup of eight club-category rows. Every row reports to the same
 * caller-supplied OnClickListener, so the caller must tell the rows apart by view id. The popup
 * holds no selection state of its own.
 */
package com.ixmeto.xixiaoqu.shetuan.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixmeto.xixiaoqu.R;

public class PopupWindow_Shetuan_AllStyle extends PopupWindow {

	private View AllStyleView;
	LinearLayout  shetuan_like, shetuan_shijian, shetuan_aixin, shetuan_xueshu, shetuan_yishu;
	LinearLayout shetuan_xuexiaozuzhi, shetuan_guanfangzuzhi, shetuan_banjituanti;

	/**
	 * itemsOnClick is attached to all eight rows, so one handler switching on v.getId() serves the
	 * whole menu.
	 */
	public PopupWindow_Shetuan_AllStyle(Context context,View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AllStyleView = inflater.inflate(R.layout.select_shetuan_allstyle, null);

		// Each row is looked up in the inflated layout, so these ids must exist in
		// select_shetuan_allstyle or findViewById returns null and the next call throws.
		shetuan_like = (LinearLayout) AllStyleView.findViewById(R.id.shetuan_like);
		shetuan_like.setOnClickListener(itemsOnClick);
		shetuan_shijian = (LinearLayout) AllStyleView.findViewById(R.id.shetuan_shijian);
		shetuan_shijian.setOnClickListener(itemsOnClick);
		shetuan_aixin = (LinearLayout) AllStyleView.findViewById(R.id.shetuan_aixin);
		shetuan_aixin.setOnClickListener(itemsOnClick);
		shetuan_xueshu = (LinearLayout) AllStyleView.findViewById(R.id.shetuan_xueshu);
		shetuan_xueshu.setOnClickListener(itemsOnClick);
		shetuan_yishu = (LinearLayout) AllStyleView.findViewById(R.id.shetuan_yishu);
		shetuan_yishu.setOnClickListener(itemsOnClick);
		shetuan_xuexiaozuzhi = (LinearLayout) AllStyleView.findViewById(R.id.shetuan_xuexiaozuzhi);
		shetuan_xuexiaozuzhi.setOnClickListener(itemsOnClick);
		shetuan_guanfangzuzhi = (LinearLayout) AllStyleView.findViewById(R.id.shetuan_guanfangzuzhi);
		shetuan_guanfangzuzhi.setOnClickListener(itemsOnClick);
		shetuan_banjituanti = (LinearLayout) AllStyleView.findViewById(R.id.shetuan_banjituanti);
		shetuan_banjituanti.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的视图
		this.setContentView(AllStyleView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Returns true for every event, so any touch reaching the root view is consumed and not
		// passed on. Taps on the rows are handled by their own click listeners first.
		AllStyleView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = AllStyleView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return true;
			}
		});

	}

}
