/*
 * Supplies tag items for a grid, choosing between two item layouts by the template string and
 * turning hack tags into an add button. getView inflates a fresh item per position and sets the
 * tag name, and for a hack tag it shows the add icon with its background and hides the text. The
 * tag list is shared with the caller; removeTag and addNewTag change it and refresh, while setTags
 * and setTemplate do not.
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
public class JiagouTagsGridapter extends BaseAdapter {
	
	
	List<TagModel> tags = new ArrayList<TagModel>();
	LayoutInflater inflater;
	private String template;
	
	public JiagouTagsGridapter(Context context, List<TagModel> tags){
		 inflater = LayoutInflater.from(context);
		 this.tags = tags;
	}
	
	

	public List<TagModel> getTags() {
		return tags;
	}



	public void setTags(List<TagModel> tags) {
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
		ViewHolder viewHolder = new ViewHolder();
		View view;

		// Only the exact string "manager" picks the manager layout; null or any other value falls
		// back to the grid item layout.
		if(getTemplate() != null && getTemplate().equals("manager")) {
			view = inflater.inflate(R.layout.manager_tag_item, null);
		} else {
			view = inflater.inflate(R.layout.tag_grid_item, null);
		}
		viewHolder.mTxt = (TextView) view.findViewById(R.id.tag_name);
		viewHolder.addIcon = (ImageView) view.findViewById(R.id.add_tag_icon);
		view.setTag(viewHolder);
		viewHolder.mTxt.setText(tags.get(position).getName());
		// Since every item is freshly inflated, ordinary tags keep the layout's default visibility
		// for the icon and the text.
		if(tags.get(position).isHackTag()){
			viewHolder.addIcon.setVisibility(View.VISIBLE);
			viewHolder.addIcon.setBackground(view.getResources().getDrawable(R.drawable.add_tag_background));
			viewHolder.mTxt.setVisibility(View.GONE);
		}
		return view;
	}
	static class ViewHolder{
		ImageView addIcon;
		TextView mTxt;
	}
	
	public void removeTag(int position){
		tags.remove(position);
		notifyDataSetChanged();
	}

	public void addNewTag(List<TagModel> tags){
		this.tags.addAll(tags);
		notifyDataSetChanged();
	}



	public String getTemplate() {
		return template;
	}



	public void setTemplate(String template) {
		this.template = template;
	}
}
