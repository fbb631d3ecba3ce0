/*
 * Fills a bottom PickerView with the style names from FoundShetuanActivity.sttylelist and keeps
 * the current one in shetuanStyle. The names are copied once into shestyle in the constructor.
 * ststyle keeps a reference to the shared list so that getstyleid can turn the chosen name back
 * into its stid. The caller's finish listener reads both getters after a pick, and releasing a
 * touch above the top of pop_layout dismisses the popup.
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

import com.ixmeto.xixiaoqu.FoundShetuanActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.ShetuanStyle;
import com.ixmeto.xixiaoqu.utils.PickerView;

import java.util.ArrayList;
import java.util.List;

public class Popupwindow_ShetuanStyle extends PopupWindow {

	public String shetuanStyle;
	List<String> shestyle = null;

	private View CollegeView;
	private TextView finish;
	PickerView minute_pv;
	String initshetuaninfo;
	ArrayList<ShetuanStyle> ststyle;
	private int styleid;

	public Popupwindow_ShetuanStyle(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		CollegeView = inflater.inflate(R.layout.select_entencetime, null);
		finish = (TextView) CollegeView.findViewById(R.id.finish);
		// 设置按钮监听
		finish.setOnClickListener(itemsOnClick);
		minute_pv = (PickerView) CollegeView.findViewById(R.id.minute_pv);

		shestyle = new ArrayList<String>();
		// The list must be set before construction. An empty list makes the middle lookup below
		// throw IndexOutOfBoundsException.
		ststyle = FoundShetuanActivity.sttylelist;
		String[] tyle = new String[ststyle.size()];
		for (int i = 0; i < tyle.length; i++) {
			tyle[i] = ststyle.get(i).getShetuan_style_name();
			shestyle.add(tyle[i].toString());
		}
		// Picks the middle entry by integer division, for example 5 styles give index 2.
		shetuanStyle = shestyle.get((int) Math.floor(shestyle.size() / 2));
		minute_pv.setData(shestyle);
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				shetuanStyle = text;
			}
		});
		// 设置PopupWindow的View
		this.setContentView(CollegeView);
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
		// CollegeView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		CollegeView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = CollegeView.findViewById(R.id.pop_layout).getTop();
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

	public String getshetuanstyle() {
		return shetuanStyle;
	}

	/**
	 * The loop is bounded by shestyle's size, so the two lists must stay the same length. The last
	 * style whose name matches wins. With no match, the id from the previous call is returned, or
	 * 0 on the first call.
	 */
	public int getstyleid() {
		for (int j = 0; j < shestyle.size(); j++) {

			if (shetuanStyle.equals(ststyle.get(j).getShetuan_style_name())) {
				styleid = ststyle.get(j).getStid();
			}

		}
		return styleid;

	}

}
