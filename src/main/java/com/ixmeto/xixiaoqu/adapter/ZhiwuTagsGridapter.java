/*
 * Backs a grid of position tags, inflating a fresh position_tag_item on every call and showing the
 * tag name, or, for a tag whose isHackTag is true, a visible add icon with its background in place
 * of the hidden name. removeTag and addNewTag change the held list in place and refresh the grid.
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
import com.ixmeto.xixiaoqu.bean.TagModel;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ZhiwuTagsGridapter extends BaseAdapter{
	
	List<TagModel> tags = new ArrayList<TagModel>();
	
	LayoutInflater inflater;
	public ZhiwuTagsGridapter(Context context,List<TagModel> tags){
		inflater = LayoutInflater.from(context);
		this.tags = tags;
	}
	
	public List<TagModel> getList() {
		return tags;
	}

	public void setList(List<TagModel> list) {
		this.tags = list;
	}
	
	@Override
	public int getCount() {
		return this.tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 @Override   
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();   
		
		// convertView is not reused, so the visibility changes made for a hack tag never carry
		// into another tag's cell.
		View view = inflater.inflate(R.layout.position_tag_item, null);   
		viewHolder.mTxt=(TextView) view.findViewById(R.id.tag_name);
		viewHolder.addIcon = (ImageView) view.findViewById(R.id.add_tag_icon);
		view.setTag(viewHolder);   
	   
		viewHolder.mTxt.setText(tags.get(position).getName());
	   
		if(tags.get(position).isHackTag()) {
	    	viewHolder.addIcon.setVisibility(View.VISIBLE);
	    	viewHolder.addIcon.setBackground(view.getResources().getDrawable(R.drawable.add_tag_background));
	    	viewHolder.mTxt.setVisibility(View.GONE);
		}
		return view;
	}   
		
		static class ViewHolder {   
			TextView mTxt;   
			ImageView addIcon;
		}

		public void removeTag(int postion) {
			tags.remove(postion);
			this.notifyDataSetChanged();
		}

		public void addNewTag(List<TagModel> tags) {
			// Appends to the same list object given to the constructor or setList, so the caller's
			// list grows too.
			this.tags.addAll(tags);
			this.notifyDataSetChanged();
		}
}
