package com.ixmeto.xixiaoqu.shetuanManage.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.MemberManageActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.ZhaoxinManageActivity;
import com.ixmeto.xixiaoqu.entity.ZuzhiKuangjia;
import com.ixmeto.xixiaoqu.utils.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup listing ZuzhiKuangjia names. It takes them from ZhaoxinManageActivity.zuzhi when
 * that is set, otherwise from MemberManageActivity.zuzhi.
 */
public class PopupWindow_Structures extends PopupWindow {

	public String checked_structures = null;
	public String college_id;
	List<String> data = null;
	List<ZuzhiKuangjia> zuzhilist;
	private View StructuresView;
	private TextView finish;
	PickerView minute_pv;
	String initxueyuaninfo;

	public PopupWindow_Structures(Context context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		StructuresView = inflater.inflate(R.layout.select_entencetime, null);
		finish = (TextView) StructuresView.findViewById(R.id.finish);
		// 设置按钮监听
		finish.setOnClickListener(itemsOnClick);
		minute_pv = (PickerView) StructuresView.findViewById(R.id.minute_pv);

		data = new ArrayList<String>();
		zuzhilist = new ArrayList<ZuzhiKuangjia>();
		// Order matters: a non-null ZhaoxinManageActivity list (cleared when that screen goes) is
		// used even when the popup is opened from member management. If both lists are null, the
		// empty list stays, and the middle lookup throws IndexOutOfBoundsException.
		if (ZhaoxinManageActivity.zuzhi != null) {// 招新信息查看对话框传来的值
			zuzhilist = ZhaoxinManageActivity.zuzhi;
		} else if (MemberManageActivity.zuzhi != null) {//成员信息查看对话框传来的值
			zuzhilist = MemberManageActivity.zuzhi;
		}

		int size = zuzhilist.size();
		for (int i = 0; i < size; i++) {
			data.add(zuzhilist.get(i).getFsname());
		}
		// Preselects the middle entry: 3 items give index 1, and 4 items give index 2. With no
		// entries nothing is preselected and checked_structures stays null.
		if (!data.isEmpty()) {
			checked_structures = data.get((int) Math.floor(data.size() / 2));
		}
		minute_pv.setData(data);
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				checked_structures = text;
			}
		});

		// 设置PopupWindow的View
		this.setContentView(StructuresView);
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
		// StructuresView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		StructuresView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = StructuresView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Only a finger lift above the top of pop_layout dismisses. Returning true
				// consumes every touch.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	public String getstructures() {
		return checked_structures;
	}

	/**
	 * Returns the fsid, as a string, of the entry whose name equals the selection. The loop is
	 * bounded by data, which was copied from zuzhilist at construction. If names repeat, the last
	 * match wins, and with no match the earlier college_id is returned (null at first).
	 */
	public String getstructures_id() {
		for (int j = 0; j < data.size(); j++) {

			if (checked_structures.equals(zuzhilist.get(j).getFsname())) {
				college_id = Integer.toString(zuzhilist.get(j).getFsid());
			}

		}
		return college_id;
	}
}
