/*
 * Offers a bottom popup whose picker lists organization names, taken from FoundActivity.listorg if
 * set, otherwise from EditHuodongActivity.listorg, otherwise from an empty list. The picker's
 * selection string is kept in checked_huoodngorganzition. getorg_id and get_sid then scan the
 * organization list for the entry whose name compares == to that string and return its fid or sid.
 * org holds the names at the same indexes as organzition, and the lookups depend on that.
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

import com.ixmeto.xixiaoqu.EditHuodongActivity;
import com.ixmeto.xixiaoqu.FoundActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Organization;
import com.ixmeto.xixiaoqu.utils.PickerView;

import java.util.ArrayList;
import java.util.List;

public class PopupWindow_Huodong_organization extends PopupWindow {

	private View HuodongOrganzitionView;
	private TextView finish;
	PickerView Organzition_pv;
	public String checked_huoodngorganzition;
	
	/**
	 * After the constructor, this holds the same list object as the chosen activity's static
	 * field.
	 */
	List<Organization> organzition;
	List<String> org = null;
	/**
	 * fid and sid keep the last values found between calls; before any match they are 0 and null.
	 */
	int fid;
	String sid;
	public PopupWindow_Huodong_organization(Activity mContext, View.OnClickListener itemsOnClick) {
		super(mContext);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reuses the people-number layout and its huodongrenshu picker for the organization names.
		HuodongOrganzitionView = inflater.inflate(R.layout.select_huodong_people_number, null);

		finish = (TextView) HuodongOrganzitionView.findViewById(R.id.finish);
		Organzition_pv = (PickerView) HuodongOrganzitionView.findViewById(R.id.huodongrenshu);
		
		finish.setOnClickListener(itemsOnClick);


		org = new ArrayList<String>();

		organzition=new ArrayList<Organization>();

		if(FoundActivity.listorg!=null)
		{
			organzition=FoundActivity.listorg;
		}else if (EditHuodongActivity.listorg!=null)
		{
			organzition=EditHuodongActivity.listorg;
		}
		
		int size=organzition.size();

		String huodongzuzhi[]=new String[size];

		// Index i of org mirrors index i of organzition, which the j scans in getorg_id and
		// get_sid rely on.
		for (int i = 0; i < size; i++) {
			huodongzuzhi[i]=organzition.get(i).getOrganization_name();

			org.add(huodongzuzhi[i].toString());
		}

		// The default is the middle entry, because integer division already floors: 5 items give
		// index 2, and 4 items also give index 2. An empty list leaves no default
		// selection (null).
		checked_huoodngorganzition = org.isEmpty() ? null : org.get((int) Math.floor(org.size() / 2));;// 默认未点击
		Organzition_pv.setData(org);
		
		// The picked text replaces the default chosen above.
		Organzition_pv.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				checked_huoodngorganzition=text;
			}
		});
		
		// 设置SelectPicPopupWindow的View
		this.setContentView(HuodongOrganzitionView);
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
		HuodongOrganzitionView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// A release above pop_layout's top edge dismisses the popup; every touch is
				// reported as handled.
				int height = HuodongOrganzitionView.findViewById(R.id.pop_layout)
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
	 * 获取选中的组织名称
	 */
	public String getorganzition_name(){
		
		return checked_huoodngorganzition;
	}
	
	public int getorg_id(){
		// Scans all entries; if several names compare == to the selection, the last one's fid
		// wins, and with no match the previous fid stays, 0 before any hit.
		for(int j=0;j<org.size();j++){
			
			if(checked_huoodngorganzition==organzition.get(j).getOrganization_name()){
				fid=organzition.get(j).getFid();
			}
		}
		
		return fid;
	}
	
	public String get_sid(){
		// Same scan as getorg_id but keeps the sid; with no match it returns the previous sid,
		// null at first.
		for(int j=0;j<org.size();j++){
			
			if(checked_huoodngorganzition==organzition.get(j).getOrganization_name()){
				sid=organzition.get(j).getSid();
			}
		}
		
		return sid;
	}
}
