/*
 * Adapts a caller-owned list of album images to list tiles. Each row inflates item_gallery_v2 only
 * when no recycled view is offered, and loads the entity's path into its tile through the
 * small-image loader. The adapter keeps the caller's list reference, so the caller's changes show
 * after notifyDataSetChanged.
 */
package com.ixmeto.xixiaoqu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.List;

/**
 * Photo tiles of an album for the two-column waterfall list. Each path is already a full URL.
 */
public class GalleryV2Adapter extends BaseAdapter {
	private Context context;
	private List<GalleryImageEntity> galleries;

	public GalleryV2Adapter(Context context, List<GalleryImageEntity> galleries) {
		this.context = context;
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
		// A recycled row is reused as is; only its image is reloaded.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery_v2, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.gallery_v2_image);
		XixiaoquUtils.displaySmallActivityImage(galleries.get(position).getPath(), image);
		return convertView;
	}
}
