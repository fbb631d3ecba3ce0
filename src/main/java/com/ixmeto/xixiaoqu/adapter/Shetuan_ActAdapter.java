/*
 * Shows a list of Activities as rows of a category icon and a title, reading directly from the
 * list passed to the constructor. The adapter keeps a reference to that list rather than a copy,
 * so the caller's changes appear once the caller asks the view to refresh. getView reuses recycled
 * rows through a ViewHolder kept in the view tag.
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
import com.ixmeto.xixiaoqu.entity.Activities;

import java.util.List;

public class Shetuan_ActAdapter extends BaseAdapter {

	List<Activities> list;
	Context context;

	public Shetuan_ActAdapter(List<Activities> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	public int getCount() {

		return list.size();
	}

	public Object getItem(int position) {

		return list.get(position);
	}

	public long getItemId(int position) {

		return position;
	}


	/**
	 * Inflates and caches child views only for a new row; recycled rows reuse their tagged holder,
	 * so every field that is set below has to be set on every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shetuan_huodong_list, null);
			viewholder.act_style = (ImageView) convertView
					.findViewById(R.id.act_style);
			viewholder.act_title = (TextView) convertView
					.findViewById(R.id.act_title);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Cid values "1" to "10" each pick a category icon. Any other value clears act_style.
		// getCid must not be null, or equals throws.
		String type = list.get(position).getCid();
		if (type.equals("1")) {
			viewholder.act_style.setImageResource(R.drawable.template_group_icon);
		} else if (type.equals("2")) {
			viewholder.act_style.setImageResource(R.drawable.template_class_icon);
		} else if (type.equals("3")) {
			viewholder.act_style.setImageResource(R.drawable.template_party_icon);
		} else if (type.equals("4")) {
			viewholder.act_style.setImageResource(R.drawable.template_play_icon);
		} else if (type.equals("5")) {
			viewholder.act_style.setImageResource(R.drawable.template_friendship_icon);
		} else if (type.equals("6")) {
			viewholder.act_style.setImageResource(R.drawable.template_match_icon);
		} else if (type.equals("7")) {
			viewholder.act_style.setImageResource(R.drawable.template_charity_icon);
		} else if (type.equals("8")) {
			viewholder.act_style.setImageResource(R.drawable.template_lecture_icon);
		} else if (type.equals("9")) {
			viewholder.act_style.setImageResource(R.drawable.template_exhibition_icon);
		} else if (type.equals("10")) {
			viewholder.act_style.setImageResource(R.drawable.template_sports_icon);
		} else {
			// Clearing the icon matters because a recycled row would otherwise keep the previous
			// activity's category icon.
			viewholder.act_style.setImageDrawable(null);
		}
		
		// getTitle must not return null, or toString throws.
		viewholder.act_title.setText(list.get(position).getTitle().toString());
		
		
        return convertView;
	}
	
	
	
	/**
	 * Caches the icon and title views for one row.
	 */
	static class ViewHolder
	{
		private ImageView act_style;
		private TextView act_title;
	}

}
