/*
 * Binds a list of Activities to rows holding a category icon and a title; the category code from
 * getCid picks one of ten template drawables, and any other code clears the icon.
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

public class ShetuanHuodongAdapter extends BaseAdapter {

	/**
	 * Caller's list, kept by reference; setAct_list swaps it without redrawing, so
	 * notifyDataSetChanged is left to the caller.
	 */
	List<Activities> act_list;
	Context context;

	public ShetuanHuodongAdapter(List<Activities> act_list, Context context) {
		this.act_list = act_list;
		this.context = context;
	}

	public List<Activities> getAct_list() {
		return act_list;
	}

	public void setAct_list(List<Activities> act_list) {
		this.act_list = act_list;
	}

	@Override
	public int getCount() {
		return act_list.size();
	}

	@Override
	public Object getItem(int position) {
		return act_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewh = null;
		// Inflate and look up the two views only for new rows; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			viewh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shetuan_huodong_item, null);
			viewh.act_style_shetuan = (ImageView) convertView
					.findViewById(R.id.act_style_shetuan);
			viewh.act_title_shetuan = (TextView) convertView
					.findViewById(R.id.act_title_shetuan);

			convertView.setTag(viewh);
		} else {
			viewh = (ViewHolder) convertView.getTag();
		}

		// Category codes are compared as strings from "1" to "10"; getCid must not return null,
		// because equals is called on it.
		String type = act_list.get(position).getCid();
		if (type.equals("1")) {
			viewh.act_style_shetuan
					.setImageResource(R.drawable.template_group_icon);
		} else if (type.equals("2")) {
			viewh.act_style_shetuan
					.setImageResource(R.drawable.template_class_icon);
		} else if (type.equals("3")) {
			viewh.act_style_shetuan
					.setImageResource(R.drawable.template_party_icon);
		} else if (type.equals("4")) {
			viewh.act_style_shetuan
					.setImageResource(R.drawable.template_play_icon);
		} else if (type.equals("5")) {
			viewh.act_style_shetuan
					.setImageResource(R.drawable.template_friendship_icon);
		} else if (type.equals("6")) {
			viewh.act_style_shetuan
					.setImageResource(R.drawable.template_match_icon);
		} else if (type.equals("7")) {
			viewh.act_style_shetuan
					.setImageResource(R.drawable.template_charity_icon);
		} else if (type.equals("8")) {
			viewh.act_style_shetuan
					.setImageResource(R.drawable.template_lecture_icon);
		} else if (type.equals("9")) {
			viewh.act_style_shetuan
					.setImageResource(R.drawable.template_exhibition_icon);
		} else if (type.equals("10")) {
			viewh.act_style_shetuan
					.setImageResource(R.drawable.template_sports_icon);
		} else {
			// Any other code clears the image so a recycled row does not keep the previous
			// activity's icon.
			viewh.act_style_shetuan.setImageDrawable(null);
		}
		viewh.act_title_shetuan.setText(act_list.get(position).getTitle());

		return convertView;
	}

	/**
	 * Static holder, so it keeps no reference to the adapter instance.
	 */
	static class ViewHolder {
		private ImageView act_style_shetuan;
		private TextView act_title_shetuan;
	}

}
