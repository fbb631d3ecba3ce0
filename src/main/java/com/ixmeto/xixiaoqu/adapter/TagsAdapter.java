/*
 * Lists Tags as chips, inflating a new row on every getView call without reusing convertView, so
 * every row starts from the layout's defaults. A tag marked isHackTag shows the add icon in place
 * of its name, and a selected tag gets the button_after_style background. The adapter edits the
 * caller's list in place through removeTag and addNewTag, and each of these ends with
 * notifyDataSetChanged.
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
import com.ixmeto.xixiaoqu.entity.Tags;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses lint's NewApi check for the whole class.
 */
@SuppressLint("NewApi")
public class TagsAdapter extends BaseAdapter{

	List<Tags> acttag = new ArrayList<Tags>();
	  LayoutInflater inflater;
	  Context cxt;
	public TagsAdapter(Context context,List<Tags> tags) {
		 inflater = LayoutInflater.from(context);
		cxt = context;
		acttag = tags;
	}
	
	public List<Tags> getActtag() {
		return acttag;
	}



	public void setActtag(List<Tags> acttag) {
		this.acttag = acttag;
	}



	@Override
	public int getCount() {
		
		return acttag.size();
	}

	@Override
	public Object getItem(int position) {
		
		return acttag.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewholder = new ViewHolder();
		// Because the row is always newly inflated, the visibility and background changes below
		// never need to be undone for tags that lack those flags.
		View view = inflater.inflate(R.layout.act_tag_item, null);
		viewholder.acttag_name = (TextView) view.findViewById(R.id.act_tag_name);
		viewholder.add_tag_Icon = (ImageView) view.findViewById(R.id.act_add_tag_icon);
		view.setTag(viewholder);
		viewholder.acttag_name.setText(acttag.get(position).getTagname());
		
		
		if (acttag.get(position).isHackTag()) {
			viewholder.add_tag_Icon.setVisibility(View.VISIBLE);
			viewholder.acttag_name.setVisibility(View.GONE);
			
		}
		if (acttag.get(position).isSelected()) {
			
			view.setBackgroundDrawable(cxt.getResources().getDrawable(R.drawable.button_after_style));
		}
		
		return view;
	}


	static class ViewHolder{
		TextView acttag_name;
		ImageView add_tag_Icon;
	}

	
	/**
	 * position must be in range; remove(int) shifts every later tag down by one, so tag 3 of 5
	 * removed leaves the old tags 4 and 5 at positions 3 and 4.
	 */
	public void removeTag(int position){
		acttag.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends the given tags in order after the existing ones; a null list makes addAll throw.
	 */
	public void addNewTag(List<Tags> tags){
		acttag.addAll(tags);
		notifyDataSetChanged();
	}
}
