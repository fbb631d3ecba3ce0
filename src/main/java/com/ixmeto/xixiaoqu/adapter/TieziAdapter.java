/*
 * Binds each forum post in a list of BBSModel to a tiezi_item row, caching child views in a
 * ViewHolder kept as the row's tag so recycled rows skip the lookups. Each bind shows the author
 * avatar, names, content and formatted date, then picks one image area: exactly one gallery image
 * shows the single ImageView, and any other count, zero included, shows the grid backed by a new
 * BBSGalleryAdapter. Tapping an image starts GalleryUrlActivity with the tapped index, a root URL
 * and the list of image paths as extras. The list is held by reference, and setlist swaps it
 * without calling notifyDataSetChanged.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.GalleryUrlActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.bean.BBSModel;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.MyGridView;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.utils.DateUtils;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TieziAdapter extends BaseAdapter {
	
	public static final class ViewHolder {
		ImageView supportIcon;
		ImageView commentIcon;
		ImageView authorIcon;
		ImageView singleImage;
		TextView authorNameView;
		TextView supportNumView;
		TextView commentsNumView;
		TextView dateView;
		TextView authorSname;
		TextView contentView;
		MyGridView gallery;
	}

	ViewHolder holder = null;
	
	Context context;

	List<BBSModel> list;

	public TieziAdapter(Context con, List<BBSModel> list) {
		this.context = con;
		this.list = list;
	}
	
	public List<BBSModel> getlist() {
		return list;
	}

	public void setlist(List<BBSModel> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Dereferences list directly, so the list given to the constructor or setlist must not be
		// null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listeners created below can read this row's post after
		// getView returns.
		final BBSModel bbsModel = list.get(position);
		
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.tiezi_item, null);
			holder.gallery = (MyGridView) convertView
					.findViewById(R.id.tiezi_gallery_grid);
			holder.singleImage = (ImageView) convertView.findViewById(R.id.tiezi_single_image);
			holder.authorIcon = (ImageView) convertView
					.findViewById(R.id.tiezi_author_icon);
			holder.authorNameView = (TextView) convertView
					.findViewById(R.id.tiezi_author_name);
			holder.authorSname = (TextView) convertView
					.findViewById(R.id.tiezi_author_sname);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.tiezi_add_time);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tiezi_bbs_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		XixiaoquUtils.displayImprovementImage(
				"http://test.forum.example/uc_server/data/avatar/000/00/00/"
						+ bbsModel.getAuthorIcon(), holder.authorIcon);

		holder.authorNameView.setText(bbsModel.getAuthorName());
		holder.authorSname.setText(bbsModel.getAuthorSname());
		holder.contentView.setText(bbsModel.getContent());
		// The count is checked exactly: 1 image picks the single view, while 0 or 3 images pick
		// the grid.
		if (bbsModel.getGalleries().size() == 1) {
			holder.gallery.setVisibility(View.GONE);
			holder.singleImage.setVisibility(View.VISIBLE);
			XixiaoquUtils.displayImprovementImage(
					"http://test.forum.example/data/attachment/bbs/gallery/" + bbsModel.getGalleries().get(0).getPath(),
					holder.singleImage);
			// A new listener is set on every bind, replacing the one a recycled row held, so a tap
			// always opens this row's post.
			holder.singleImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent gallerIntent = new Intent(context,GalleryUrlActivity.class);
					gallerIntent.putExtra("selectedItem", 0);
					gallerIntent.putExtra("rootURL", "http://test.forum.example/data/attachment/bbs/gallery/");
					Bundle bundle = new Bundle();
			    	List<String> imageURLS = new ArrayList<String>();
			    	// Only the relative paths are passed; the activity gets the base separately
			    	// through rootURL.
			    	for(GalleryImageEntity imageEntity : bbsModel.getGalleries()) {
			    		imageURLS.add(imageEntity.getPath());
			    	}
			    	// The cast is needed because putSerializable takes a Serializable and the
			    	// variable is typed List; the ArrayList behind it is Serializable.
			    	bundle.putSerializable("galleries", (Serializable)imageURLS);
			    	gallerIntent.putExtras(bundle);
					context.startActivity(gallerIntent);
				}
			});
		} else {
			holder.singleImage.setVisibility(View.GONE);
			holder.gallery.setVisibility(View.VISIBLE);
			holder.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent gallerIntent = new Intent(context,GalleryUrlActivity.class);
					// This position is the tapped cell inside the grid and shadows the row
					// position of getView, so the gallery opens at that image.
					gallerIntent.putExtra("selectedItem", position);
					gallerIntent.putExtra("rootURL", "http://test.forum.example/data/attachment/bbs/gallery/");
					Bundle bundle = new Bundle();
			    	List<String> imageURLS = new ArrayList<String>();
			    	for(GalleryImageEntity imageEntity : bbsModel.getGalleries()) {
			    		imageURLS.add(imageEntity.getPath());
			    	}
			    	bundle.putSerializable("galleries", (Serializable)imageURLS);
			    	gallerIntent.putExtras(bundle);
					context.startActivity(gallerIntent);
				}
				
			});
			// A fresh adapter is made on each bind so the grid always shows the current post's
			// images.
			BBSGalleryAdapter galleryAdapter = new BBSGalleryAdapter(context, bbsModel.getGalleries());
			holder.gallery.setAdapter(galleryAdapter);
		}
		holder.dateView.setText(DateUtils.getDateStringFromTime(bbsModel
				.getDate()));
		return convertView;
	}
}
