/*
 * Reads department records from the static ShetuanDetailActivity.zuzhilist_id during construction
 * and offers their names in a PickerView. The select callback overwrites bumen, and getbumenid
 * maps that name back to the record's fsid by scanning the same shared list. The static list must
 * be populated before construction. Its reference is kept rather than copied, so later edits to it
 * affect the id lookup.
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

import com.ixmeto.xixiaoqu.ShetuanDetailActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.ZuzhiKuangjia;
import com.ixmeto.xixiaoqu.utils.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup listing department names from ShetuanDetailActivity.zuzhilist_id. The finish button runs
 * the caller's listener.
 */
public class Popupwindow_bumen extends PopupWindow {

	public String bumen_id;
	public String bumen;
	List<String> bumen_list;
	List<ZuzhiKuangjia> bumenlist;

	private View bumenView;
	private TextView finish;
	PickerView minute_pv;
	String initshetuaninfo;

	public Popupwindow_bumen(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		bumenView = inflater.inflate(R.layout.select_entencetime, null);
		finish = (TextView) bumenView.findViewById(R.id.finish);
		// 设置按钮监听
		finish.setOnClickListener(itemsOnClick);
		minute_pv = (PickerView) bumenView.findViewById(R.id.minute_pv);

		bumen_list = new ArrayList<String>();
		bumenlist = ShetuanDetailActivity.zuzhilist_id;
		// The size is read once. Names are copied into bumen_list in record order, so picker index
		// i matches record i.
		int size = bumenlist.size();
		for (int i = 0; i < size; i++) {
			bumen_list.add(bumenlist.get(i).getFsname());
		}
		// Preselects the middle department, for example index 1 of 3 or index 2 of 4. With no
		// departments nothing is preselected and bumen stays null.
		if (!bumen_list.isEmpty()) {
			bumen = bumen_list.get((int) Math.floor(bumen_list.size() / 2));
		}

		minute_pv.setData(bumen_list);
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				bumen = text;
			}
		});

		// 设置PopupWindow的View
		this.setContentView(bumenView);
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
		// bumenView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		bumenView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Compares the release point with the top of pop_layout. Only ACTION_UP is
				// checked, and returning true consumes every touch on the content view.
				int height = bumenView.findViewById(R.id.pop_layout).getTop();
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

	public String getbumen() {
		return bumen;
	}

	/**
	 * Finds the record whose fsname equals the chosen name and returns its fsid as text, for
	 * example fsid 7 gives "7". With duplicate names the last one wins. With no departments the
	 * loop never runs and null is returned, so a null bumen is never dereferenced.
	 */
	public String getbumenid() {

		for (int j = 0; j < bumenlist.size(); j++) {

			if (bumen.equals(bumenlist.get(j).getFsname())) {
				bumen_id = Integer.toString(bumenlist.get(j).getFsid());
			}

		}

		return bumen_id;

	}

}
