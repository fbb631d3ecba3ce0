/*
 * Shows a bottom popup whose picker offers two head-count choices, 不限 and 自定义, and stores the
 * picked text in checked_huoodngrenshu for getrenshu. Until the user picks, the stored value is
 * the middle-index default. The caller's listener is attached only to the finish view, so reading
 * the choice is left to the caller.
 */
package com.ixmeto.xixiaoqu.huodong.popupwindow;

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

public class PopupWindow_Huodong_peoplenumber extends PopupWindow {

	private View HuodongPeopleNumberView;
	private TextView finish;
	PickerView huodongrenshu;
	public String checked_huoodngrenshu;
	
	public PopupWindow_Huodong_peoplenumber(Activity mContext, View.OnClickListener itemsOnClick) {
		super(mContext);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Same layout as the organization popup.
		HuodongPeopleNumberView = inflater.inflate(R.layout.select_huodong_people_number, null);

		finish = (TextView) HuodongPeopleNumberView.findViewById(R.id.finish);
		huodongrenshu = (PickerView) HuodongPeopleNumberView.findViewById(R.id.huodongrenshu);
		
		finish.setOnClickListener(itemsOnClick);

		String[] arrayrenshu = { "不限", "自定义"};

		List<String> renshu = new ArrayList<String>();

		for (int i = 0; i < arrayrenshu.length; i++) {
			renshu.add(arrayrenshu[i].toString());
		}
		
		// A size of 2 divided by 2 gives index 1, so the default is 自定义, not the first entry.
		checked_huoodngrenshu = renshu.get((int) Math.floor(renshu.size() / 2));// 默认未点击
		huodongrenshu.setData(renshu);
		
		// Each selection overwrites the stored text; the field is public, so callers may also read
		// it directly.
		huodongrenshu.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				checked_huoodngrenshu=text;
			}
		});
		
		// 设置SelectPicPopupWindow的View
		this.setContentView(HuodongPeopleNumberView);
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
		HuodongPeopleNumberView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Dismisses on a release whose y lies above pop_layout's top, that is, on the part
				// of the root shown above the content.
				int height = HuodongPeopleNumberView.findViewById(R.id.pop_layout)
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
	 * 获取选中的人数
	 */
	public String getrenshu(){
		return checked_huoodngrenshu;
	}
}
