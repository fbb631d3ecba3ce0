/*
 * Backs a grid or list of picked gallery images, where entries flagged by getIsHack act as an
 * add-photo tile rather than an image file. getView renders each entry from the shared galleries
 * list and wires its delete icon to the DeleteListener with that entry's path, leaving removal to
 * whoever owns the listener. addNewImages appends and refreshes, while removeImage and
 * setGalleries change the list without calling notifyDataSetChanged.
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

@SuppressLint("NewApi")
public class GalleryAdapter extends BaseAdapter {
	
	/**
	 * Replaced by the constructor's list, so the adapter and its caller hold one list object and
	 * edits made by either show up on the next refresh.
	 */
	List<GalleryImageEntity> galleries = new ArrayList<GalleryImageEntity>();
	Context cxt;
	LayoutInflater inflater;
	DeleteListener listener;
	
	public GalleryAdapter(Context context, List<GalleryImageEntity> galleries, DeleteListener listener){
		 inflater = ( LayoutInflater ) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 this.cxt = context;
		 this.galleries = galleries;
		 this.listener = listener;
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
		// A fresh row is inflated on every call and convertView is not used, so no image or
		// visibility state carries over from earlier rows; j is the final copy of the position
		// that the click handler captures.
		final int j = position;
		ViewHolder viewHolder = new ViewHolder();
		View view = inflater.inflate(R.layout.gallery_image_item, null);
		viewHolder.image = (ImageView) view.findViewById(R.id.act_add_gallery_icon);
		viewHolder.deleteImage = (ImageView) view.findViewById(R.id.deleteIcon);
		view.setTag(viewHolder);
		// Real images are loaded from local storage by prefixing the stored path with the file
		// scheme, and only they get a visible delete icon.
		if(!galleries.get(position).getIsHack()){
			XixiaoquUtils.displayListImage("file://"+galleries.get(position).getPath(), viewHolder.image);
			viewHolder.deleteImage.setVisibility(View.VISIBLE);
		}
		
		if(galleries.get(position).getIsHack()){
			viewHolder.image.setImageResource(R.drawable.yue_post_addphoto_btm);
			viewHolder.deleteImage.setVisibility(View.GONE);
		}
		else{
			viewHolder.deleteImage.setVisibility(View.VISIBLE);
		}
		viewHolder.deleteImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The path is looked up when the icon is tapped, so it is whatever entry sits at
				// position j at that moment.
				listener.delete(galleries.get(j).getPath());
			}
			
		});

		return view;
	}
	
	
	static class ViewHolder{
		ImageView image;
		ImageView deleteImage;
		TextView title;
	}

	public void addNewImages(List<GalleryImageEntity> images){
		galleries.addAll(images);
		notifyDataSetChanged();
	}
	
	public void removeImage(int position){
		galleries.remove(position);
	}
	
	public interface DeleteListener{
		void delete(String path);
	}

	public List<GalleryImageEntity> getGalleries() {
		return galleries;
	}

	public void setGalleries(List<GalleryImageEntity> galleries) {
		this.galleries = galleries;
	}
	
}
