/*
 * Feeds a photo upload grid with one cell per Image. A new cell is inflated on every getView call
 * and convertView is never reused. Each Image's bitmap goes into the addIcon view. removeTag and
 * addNewTag change the held list in place and then refresh the grid.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Image;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PhotoGridapter extends BaseAdapter {
	List<Image> image = new ArrayList<Image>();
	LayoutInflater inflater;

	public PhotoGridapter(Context context, List<Image> image) {
		inflater = LayoutInflater.from(context);
		this.image = image;
	}

	public List<Image> getImage() {
		return image;
	}

	public void setImage(List<Image> image) {
		this.image = image;
	}

	@Override
	public int getCount() {
		return image.size();
	}

	@Override
	public Object getItem(int position) {
		return image.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes when items before it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		View view = inflater.inflate(R.layout.upload_photo_item, null);
        viewHolder.upload_photo = (ImageView) view.findViewById(R.id.upload_photo);
        viewHolder.addIcon = (ImageView) view.findViewById(R.id.upload_photo_icon);
        view.setTag(viewHolder);
        
        viewHolder.addIcon.setImageBitmap(image.get(position).getImabitmap());

        // Hack-tagged items force addIcon visible and hide upload_photo. Other items keep the
        // layout's default visibility, which cannot be stale because every cell is newly inflated.
        if (image.get(position).isHackTag()) {
        	viewHolder.addIcon.setVisibility(View.VISIBLE);
        	viewHolder.upload_photo.setVisibility(View.GONE);

        }
		return view;
	}
	
    static class ViewHolder {
        ImageView upload_photo;
        ImageView addIcon;
    }
    
    /**
     * Works on the same list object given to the constructor or to setImage, so the caller's list
     * shrinks as well.
     */
    public void removeTag(int position) {
        image.remove(position);
        notifyDataSetChanged();
    }
    
	/**
	 * Appends to that same shared list. Positions of existing items stay the same, and the new
	 * images come after them.
	 */
	public void addNewTag(List<Image> tags) {
        image.addAll(tags);
        notifyDataSetChanged();
    }

}
