/*
 * Renders institute tags as items showing the institute name, highlighting the one whose id
 * matches GroupsFinderHolder.instituteId with a selected background and white text. A nonzero
 * displaySize overrides the item count, while zero shows the whole list. The tag list is shared
 * with the caller, and removeTag and addNewTag edit it and refresh.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Xueyuan;
import com.ixmeto.xixiaoqu.search.holder.GroupsFinderHolder;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class InstitudeTagAdapter extends BaseAdapter {
	
	
	List<Xueyuan> institudes = new ArrayList<Xueyuan>();
	Context context;
	LayoutInflater inflater;
	private int displaySize;
	
	public InstitudeTagAdapter(Context context, List<Xueyuan> institudes){
		 inflater = LayoutInflater.from(context);
		 this.context = context;
		 this.institudes = institudes;
	}
	
	

	@Override
	public int getCount() {
		// With displaySize 3 and ten institutes, only three items are shown; setDisplaySize does
		// not notify, so a change shows on the next refresh.
		return displaySize == 0 ? institudes.size() : displaySize;
	}



	@Override
	public Object getItem(int position) {
		return institudes.get(position);
	}



	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new item instead of reusing convertView, so unselected items need
		// no reset of the highlight.
		ViewHolder viewHolder = new ViewHolder();
		View view = inflater.inflate(R.layout.institude_tag_item, null);
		viewHolder.mTxt = (TextView) view.findViewById(R.id.tag_name);
		viewHolder.addIcon = (ImageView) view.findViewById(R.id.add_tag_icon);
		view.setTag(viewHolder);
		viewHolder.mTxt.setText(institudes.get(position).getSdname());
		if(GroupsFinderHolder.instituteId == institudes.get(position).getSdid()){
			view.setBackground(context.getResources().getDrawable(R.drawable.institute_item_selected));
			viewHolder.mTxt.setTextColor(context.getResources().getColor(R.color.white));
		}
		return view;
	}
	static class ViewHolder{
		ImageView addIcon;
		TextView mTxt;
	}
	
	public void removeTag(int position){
		institudes.remove(position);
		notifyDataSetChanged();
	}

	public void addNewTag(List<Xueyuan> tags){
		institudes.addAll(tags);
		notifyDataSetChanged();
	}
	public int getDisplaySize() {
		return displaySize;
	}



	public void setDisplaySize(int displaySize) {
		this.displaySize = displaySize;
	}
	
	
	
}
