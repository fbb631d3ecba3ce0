/*
 * Adapts a list of SponsorSort options to text rows for a popup list. Only each option's content
 * label is drawn; its type and id stay with the item returned by getItem.
 */
package com.ixmeto.xixiaoqu.sponsor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;

import java.util.List;

/**
 * One row per filter option, showing its label.
 */
public class SponsorPopAdapter extends BaseAdapter {
	private Context context;
	private List<SponsorSort> contents;

	public SponsorPopAdapter(Context context, List<SponsorSort> contents) {
		this.context = context;
		this.contents = contents;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Reused rows skip inflation, but the TextView is looked up again on every call
			// because no holder is cached.
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_text_item, null);
		}
		TextView content = (TextView) convertView.findViewById(R.id.pop_text);
		content.setText(contents.get(position).getContent());
		return convertView;
	}
}
