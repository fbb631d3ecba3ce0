/*
 * Shows one row per School in the given list, with its name and, while showDistance is set, its
 * distance. Rows are reused, and the distance view's visibility is set on each call.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.School;

import java.util.ArrayList;

/**
 * Nearby schools: name and distance (metres, shown as m or km).
 */
public class CheckSchoolAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<School> schools;
	/**
	 * Package-visible so a subclass can turn the distance off in its constructor.
	 */
	boolean showDistance = true;

	public CheckSchoolAdapter(Context context, ArrayList<School> schools) {
		this.context = context;
		this.schools = schools;
	}

	@Override
	public int getCount() {
		return schools.size();
	}

	@Override
	public Object getItem(int position) {
		return schools.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_check_school, null);
		}
		School school = schools.get(position);
		((TextView) convertView.findViewById(R.id.school_name)).setText(school.getSname());
		TextView distance = (TextView) convertView.findViewById(R.id.school_distance);
		if (showDistance) {
			double d = school.getDistance();
			// Below 1000 metres the value is cut to whole metres, e.g. 850.7 gives "850m"; from
			// 1000 it is kilometres to one decimal, e.g. 1234 gives "1.2km", with the device
			// locale's decimal mark.
			distance.setText(d < 1000 ? (int) d + "m" : String.format("%.1fkm", d / 1000));
		}
		// With distances off the view is hidden entirely rather than left blank.
		distance.setVisibility(showDistance ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
