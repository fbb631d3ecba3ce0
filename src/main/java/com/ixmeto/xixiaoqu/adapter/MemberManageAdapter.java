/*
 * Backs a member list with one row per Member, showing name, gender, department, position, join
 * time, a checkbox and two editor areas. Checkbox changes are stored by row index in
 * selectedMembers; getSelectItems reads them back and remove re-indexes them. Tapping an editor
 * saves the row in currentPosition and opens a popup. That popup's finish button, handled by
 * CollegeOnClick or zhiwuOnClick, writes the chosen name and id into that Member and redraws the
 * list. Both callbacks read the one shared currentPosition, so a selection always goes to the row
 * tapped most recently.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Member;
import com.ixmeto.xixiaoqu.shetuanManage.popupwindow.PopupWindow_Structures;
import com.ixmeto.xixiaoqu.shetuanManage.popupwindow.PopupWindow_zhiwu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MemberManageAdapter extends BaseAdapter {
	 
	private Context context;
	private ArrayList<Member> list;
	View vi;
	/**
	 * Checked state keyed by row index. A row with no entry is drawn unchecked. Keys must follow
	 * their members when rows are removed, which remove takes care of.
	 */
	private Map<Integer, Boolean> selectedMembers = new HashMap<Integer, Boolean>();
	public MemberManageAdapter(Context context,ArrayList<Member> list){
		this.context=context;
		this.list=list;
		// This works inside the constructor because field initializers, isCheckMap's among them,
		// run before the constructor body.
		configCheckMap(false);
	}
	// 初始化全部默认为没选中状态
	 public void configCheckMap(boolean bool)
	    {
	        for (int i = 0; i < list.size(); i++)
	        {
	            isCheckMap.put(i, bool);
	        }
	    }

	 @Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	_View view = null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		view = new _View();
		// vi is inflated on every getView call. Both popups drop down from the clicked editor.
		vi= LayoutInflater.from(context).inflate(R.layout.activity_member_manage, null);  
		// Views are looked up only when a row is newly inflated. A recycled convertView carries
		// its holder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.memberlist, null);
			view.name = (TextView) convertView.findViewById(R.id.member_name);
			view.gender = (TextView) convertView.findViewById(R.id.member_gender);
			view.bumen=(TextView) convertView.findViewById(R.id.member_bumen);
			view.bumen_edit=(RelativeLayout) convertView.findViewById(R.id.bumen_edit);
			view.zhiwu=(TextView) convertView.findViewById(R.id.member_zhiwu);
			view.zhiwu_edit=(RelativeLayout) convertView.findViewById(R.id.zhiwu_edit);
			view.entertime=(TextView) convertView.findViewById(R.id.member_entertime);
			view.member_checkbox = (CheckBox) convertView.findViewById(R.id.member_checkbox);
			
			convertView.setTag(view);
		} else {
			view = (_View) convertView.getTag();
			
		}
		view.entertime.setText(list.get(position).getEntertime());
		String gen = list.get(position).getGender();
		// "0" shows female and "1" shows male. Any other value clears the text.
		if (gen.equals("0")) {
			view.gender.setText("女");

		} else if(gen.equals("1")){
			view.gender.setText("男");
		} else {
			view.gender.setText("");
		}
		view.name.setText(list.get(position).getUsername());
		view.bumen.setText(list.get(position).getFsname());
		view.zhiwu.setText(list.get(position).getFpname());
		// The listener is replaced before setChecked below. Any change that setChecked fires is
		// then recorded for this position, not for the row the recycled view showed last.
		view.member_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	           
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView,
	                    boolean isChecked) {
	            	selectedMembers.put(position, isChecked);
	            }
	        });
		// A missing entry and false both give unchecked. Boolean.TRUE.equals avoids unboxing a
		// null.
		view.member_checkbox.setChecked(Boolean.TRUE.equals(selectedMembers.get(position)));
		view.bumen_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saved before the popup opens, because the popup's callback gets only the clicked
				// view and finds the member to edit through this field.
				currentPosition = position;
				Structures_View = new PopupWindow_Structures(context,CollegeOnClick);
				
				Structures_View.showAsDropDown(v);
			}
		});
		view.zhiwu_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentPosition = position;
				zhiwu_View = new PopupWindow_zhiwu(context,zhiwuOnClick);
				zhiwu_View.showAsDropDown(v);
			}
		});
		return convertView;
			
	}
	private int currentPosition;
	PopupWindow_Structures Structures_View;
	PopupWindow_zhiwu zhiwu_View;
	String zuzhi_id;
	String zuzhi_name;
	String zhiwu_id;
	String zhiwu_name;
	private View.OnClickListener CollegeOnClick = new View.OnClickListener() {
		
		// 实现onClick方法
		public void onClick(View v) {
			// The popup closes on any click, but only the finish button can change data.
			Structures_View.dismiss();
			switch (v.getId()) {
			case R.id.finish:
				
				// A null or empty selection leaves the member as it is. Otherwise the name and id
				// go into the member at currentPosition, and notifyDataSetChanged redraws that row
				// with the new department.
				if (Structures_View.getstructures() == null) {
					
				} else if (Structures_View.getstructures().isEmpty()) {
				
				}else{
					MemberManageAdapter.this.list
							.get(currentPosition).setFsname(Structures_View.getstructures());
					MemberManageAdapter.this.list
							.get(currentPosition).setFsid(Structures_View.getstructures_id());
					MemberManageAdapter.this.notifyDataSetChanged();
				}

				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener zhiwuOnClick = new View.OnClickListener() {
		
		// 实现onClick方法
		public void onClick(View v) {
			// Same flow as CollegeOnClick, applied to the position name and id.
			zhiwu_View.dismiss();
			switch (v.getId()) {
			case R.id.finish:
				
				if (zhiwu_View.getzhiwu() == null) {
					
				} else if (zhiwu_View.getzhiwu().isEmpty()) {
				
				}else{
					MemberManageAdapter.this.list
							.get(currentPosition).setFpname(zhiwu_View.getzhiwu());
					MemberManageAdapter.this.list
							.get(currentPosition).setFpid(zhiwu_View.getzhiwu_id());
					MemberManageAdapter.this.notifyDataSetChanged();
				}

				break;
			default:
				break;
			}
		}
	};
	public static class _View {
		TextView name;
		TextView gender;
		TextView bumen;
		TextView zhiwu;
		RelativeLayout bumen_edit;
		RelativeLayout zhiwu_edit;
		TextView entertime;

		public CheckBox member_checkbox = null;
		

	}

	public ArrayList<Member> getList() {
		return list;
	}

	public void setList(ArrayList<Member> list) {
		this.list = list;
	}
	 
	//选中的数据项
	public List<Member> getSelectItems() {
		// Collects the members whose stored value is true, in HashMap iteration order rather than
		// list order. Rows never touched have no entry and are left out.
		List<Member> itemList = new ArrayList<Member>();
	    Iterator<Map.Entry<Integer, Boolean>> iter = selectedMembers.entrySet().iterator();
	        while (iter.hasNext()){
	    		Map.Entry<Integer, Boolean> entry = iter.next();
	    		if(entry.getValue()){
	    			int i = entry.getKey();
	    			itemList.add(list.get(i));
	    		}
	    	} 
	    return itemList; 
	}
	
	public String getzuzhiname(){
		return  zuzhi_name;
	}
	public String getzuzhi_id(){
		return  zuzhi_id;
	}
	
	public String getzhiwuname(){
		return  zhiwu_name;
	}
	public String getzhiwuid(){
		return  zhiwu_id;
	}
	
	
	/**
	 * Rebuilds selectedMembers so that selections stay with their members. With {0:true, 2:true,
	 * 3:false}, remove(1) gives {0:true, 1:true, 2:false}, and the removed index's entry is
	 * dropped.
	 */
	public void remove(int position) {// 根据索引删除单项
		list.remove(position);
		Map<Integer, Boolean> shifted = new HashMap<Integer, Boolean>();
		for (Map.Entry<Integer, Boolean> entry : selectedMembers.entrySet()) {
			int key = entry.getKey();
			if (key != position) {
				shifted.put(key > position ? key - 1 : key, entry.getValue());
			}
		}
		selectedMembers = shifted;
		
	}
	/**
	 * Filled only by configCheckMap and handed out by getCheckMap. The row checkboxes read and
	 * write selectedMembers instead.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
    public Map<Integer, Boolean> getCheckMap()
    {
        return isCheckMap;
    }
    
    public List<Member> getDatas()
    {
        return list;
    }
}
