/*
 * Adapts a list of Tags to the finder's tag grid, one name per cell. The selection lives outside
 * the adapter in the static ActivityFinderHolder.tagId; because getView reads it on every call,
 * changing it and calling notifyDataSetChanged redraws the highlight.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Tags;
import com.ixmeto.xixiaoqu.search.holder.ActivityFinderHolder;

import java.util.List;

/**
 * Tag grid of the activity finder. The tag whose id is ActivityFinderHolder.tagId is highlighted.
 */
@SuppressLint("NewApi")
public class FinderTagAdapter extends BaseAdapter {
	/**
	 * The list is held, not copied, so callers that change it must notify the adapter.
	 */
	List<Tags> tags;
	Context context;
	LayoutInflater inflater;

	public FinderTagAdapter(Context context, List<Tags> tags) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.tags = tags;
	}

	@Override
	public int getCount() {
		return tags.size();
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
		// A fresh view on each call, so a highlight never carries over to another row.
		View view = inflater.inflate(R.layout.finder_tag_item, null);
		TextView name = (TextView) view.findViewById(R.id.finder_tag_name);
		name.setText(tags.get(position).getTagname());
		// Compared with equals against the holder's current value, so only a tag with that exact
		// id gets the selected background and white text.
		if (tags.get(position).getTagid().equals(ActivityFinderHolder.tagId)) {
			// View.setBackground needs API 16; the class-level NewApi suppression covers this
			// call.
			view.setBackground(context.getResources().getDrawable(R.drawable.institute_item_selected));
			name.setTextColor(context.getResources().getColor(R.color.white));
		}
		return view;
	}
}
