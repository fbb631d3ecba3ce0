/*
 * Turns a list of GalleryImageEntity into image rows for a forum gallery. Each getView inflates a
 * new row, turns off its clickable, pressed and enabled states, and loads the entry's path into
 * the image view unless the entry's getIsHack flag is true. addNewImages appends to the same list
 * object passed to the constructor and then refreshes the view.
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
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.List;

//论坛画廊适配器
@SuppressLint("NewApi")
public class BBSGalleryAdapter extends BaseAdapter{
	
	LayoutInflater inflater;
	//图片集合
	List<GalleryImageEntity> galleries = new ArrayList<GalleryImageEntity>();
	Context cxt;
	
	public BBSGalleryAdapter(Context context,List<GalleryImageEntity> galleries){
		inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cxt = context;
		this.galleries = galleries;
	}

	@Override
	public int getCount() {
		return galleries.size();
	}

	@Override
	public Object getItem(int position) {
		return galleries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh row and recycled rows are never
		// reused.
		ViewHolder viewHolder = new ViewHolder();
	    convertView = inflater.inflate(R.layout.bbs_gallery_image_item, null);
	    viewHolder.image = (ImageView) convertView.findViewById(R.id.act_add_gallery_icon);
	    convertView.setClickable(false);
	    convertView.setPressed(false);
	    convertView.setEnabled(false);
	    convertView.setTag(viewHolder);
	    // Flagged entries get no image loaded, which leaves the image view as the layout defines
	    // it.
	    if (!galleries.get(position).getIsHack()){
			XixiaoquUtils.displaySmallActivityImage("http://test.campus.example/data/attachment/bbs/gallery/" + galleries.get(position).getPath(),
					viewHolder.image);
		}
	     
		return convertView;
	}
	
	static class ViewHolder {

		ImageView image;
		TextView title;

	}
	
	public void addNewImages(List<GalleryImageEntity> images){
	    galleries.addAll(images);
		this.notifyDataSetChanged();
	}
	
	public void removeImage(int position){
	    // Removes the entry from the list only; the list view does not redraw until
	    // notifyDataSetChanged is called.
	    galleries.remove(position);
	}

	public List<GalleryImageEntity> getGalleries() {
		return galleries;
	}

	public void setGalleries(List<GalleryImageEntity> galleries) {
		this.galleries = galleries;
	}
	
	

}
