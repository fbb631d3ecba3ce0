/*
 * Lists managed activities, showing each entry's title and a template icon chosen from its
 * category id. getView recycles rows through the ViewHolder stored as the row's tag, so every
 * field of a reused row is set again on each bind, including clearing the icon for unknown ids.
 * The entries come from the list handed to the constructor, which the adapter keeps and reads by
 * position.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.HuodongManage;

import java.util.ArrayList;

public class HuodongManageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; getCount and getView read it directly, so changes the caller makes to it
	 * show after the next refresh.
	 */
	private ArrayList<HuodongManage> list;
	
	public HuodongManageAdapter(Context context, ArrayList<HuodongManage> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view;
		// A new row is inflated and its two views looked up only once; recycled rows reuse the
		// holder from their tag, which saves the findViewById calls on each scroll.
		if(null == convertView) {
			view = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.huodong_manage_vip, null);
			view.huodong_name = (TextView) convertView.findViewById(R.id.huodong_name);
			view.huodong_icon = (ImageView) convertView.findViewById(R.id.huodong_icon);
			
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}
		view.huodong_name.setText(list.get(position).getTitle());
		// Ids "1" to "10" each map to one template icon, and any other id clears the icon. The cid
		// must be non-null, since equals is called on it.
		String type = list.get(position).getCid();
		if(type.equals("1")){
			view.huodong_icon.setImageResource(R.drawable.template_group_icon);
		}else if(type.equals("2")){
			view.huodong_icon.setImageResource(R.drawable.template_class_icon);
		}else if(type.equals("3")){
			view.huodong_icon.setImageResource(R.drawable.template_party_icon);
		}else if(type.equals("4")){
			view.huodong_icon.setImageResource(R.drawable.template_play_icon);
		}else if(type.equals("5")){
			view.huodong_icon.setImageResource(R.drawable.template_friendship_icon);
		}else if(type.equals("6")){
			view.huodong_icon.setImageResource(R.drawable.template_match_icon);
		}else if(type.equals("7")){
			view.huodong_icon.setImageResource(R.drawable.template_charity_icon);
		}else if(type.equals("8")){
			view.huodong_icon.setImageResource(R.drawable.template_lecture_icon);
		}else if(type.equals("9")){
			view.huodong_icon.setImageResource(R.drawable.template_exhibition_icon);
		}else if(type.equals("10")){
			view.huodong_icon.setImageResource(R.drawable.template_sports_icon);
		}else{
			// Clearing is needed because a recycled row would otherwise keep the icon of the entry
			// it last showed.
			view.huodong_icon.setImageDrawable(null);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView huodong_name;
		ImageView huodong_icon;
	}

}
