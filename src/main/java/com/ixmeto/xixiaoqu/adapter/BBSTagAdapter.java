/*
 * Shows forum tags as rows and highlights the selected tag, or the first tag when none is
 * selected. Each getView inflates a new row and shows the tag name. On tags whose isHackTag is
 * true it shows an add icon instead of the name. removeTag and addNewTag change the list passed to
 * the constructor and then redraw.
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

//论坛标签适配器
@SuppressLint("NewApi")
public class BBSTagAdapter extends BaseAdapter{
	
	List<TagModel> tags = new ArrayList<TagModel>();
	LayoutInflater inflater;
	Context context;
	
	
	public BBSTagAdapter(Context context,List<TagModel> tags){
		inflater = LayoutInflater.from(context);
		this.tags = tags;
		this.context = context;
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
	
	
	static class ViewHolder {
		TextView mTxt;
		ImageView addIcon;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		convertView = inflater.inflate(R.layout.bbs_tag_item, null);
		viewHolder.mTxt = (TextView) convertView.findViewById(R.id.tag_name);
		viewHolder.addIcon = (ImageView) convertView.findViewById(R.id.add_tag_icon);
		convertView.setTag(viewHolder);
		viewHolder.mTxt.setText(tags.get(position).getName());
		if(tags.get(position).isHackTag()){
			viewHolder.addIcon.setVisibility(View.VISIBLE);
			viewHolder.mTxt.setVisibility(View.GONE);
		}
		// position is tested first, so the scan over all tags runs only for row 0. With tags A, B
		// and C and none selected, A gets the selected background and white text.
		if(position==0&&(!checkSelecte())){
			convertView.setBackground(context.getResources().getDrawable(R.drawable.bbstag_selected_backgroud));
			viewHolder.mTxt.setTextColor(context.getResources().getColor(R.color.white));
		}
		// Every selected tag is highlighted too. If B is selected, the row-0 rule above is skipped
		// and only B is highlighted.
		if(tags.get(position).isSelected()){
			convertView.setBackground(context.getResources().getDrawable(R.drawable.bbstag_selected_backgroud));
			viewHolder.mTxt.setTextColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}
	
	/**
	 * Returns true as soon as one tag reports isSelected, and false for an empty list or when no
	 * tag is selected.
	 */
	private boolean checkSelecte(){
		boolean b = false;
		for(TagModel tag : tags){
			if(tag.isSelected()){
				b = true;
				break;
			}
		}
		return b;
	}
	
	public void removeTag(int position){
		 tags.remove(position);
		 notifyDataSetChanged();		
	}
	
	public void addNewTag(List<TagModel> tags){
		 this.tags.addAll(tags);
		 notifyDataSetChanged();
	}

	private String template;
	public String getTemplate() {
		return template;
	}
	public void setTemplate(String template) {
		this.template = template;
	}

}
