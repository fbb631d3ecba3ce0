/*
 * Binds a list of Sponsor objects to recycled list rows. Each row's child views are cached in a
 * ViewHolder stored as the row's tag, so the lookups run once per inflated row.
 */
package com.ixmeto.xixiaoqu.sponsor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.List;

/**
 * Sponsor rows: icon, name, sponsorship models and the rank as stars.
 */
public class SponsorAdapter extends BaseAdapter {
	private Context context;
	private List<Sponsor> sponsors;

	public SponsorAdapter(Context context, List<Sponsor> sponsors) {
		this.context = context;
		// The list is kept by reference, so changes to it show once the adapter's owner calls
		// notifyDataSetChanged.
		this.sponsors = sponsors;
	}

	@Override
	public int getCount() {
		return sponsors.size();
	}

	@Override
	public Object getItem(int position) {
		return sponsors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position, not the sponsor id, so ids shift if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sponsor, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.sponsor_icon);
			holder.name = (TextView) convertView.findViewById(R.id.sponsor_name);
			holder.models = (TextView) convertView.findViewById(R.id.sponsor_models);
			holder.rank = (RatingBar) convertView.findViewById(R.id.sponsor_rank);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Sponsor sponsor = sponsors.get(position);
		holder.name.setText(sponsor.getName());
		holder.models.setText(sponsor.getModels());
		// The int rank becomes a float rating, e.g. rank 4 gives 4.0.
		holder.rank.setRating(sponsor.getRank());
		// Both branches set the icon: a recycled row would otherwise keep the previous sponsor's
		// picture when this one has no icon path.
		if (sponsor.getIconPath() != null && !sponsor.getIconPath().isEmpty()) {
			XixiaoquUtils.displaySmallActivityImage("http://test.service.example/data/attachment/sponsor/"
					+ sponsor.getIconPath(), holder.icon);
		} else {
			holder.icon.setImageDrawable(null);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView models;
		RatingBar rank;
	}
}
