/*
 * Shows one zhaoxinlist row per ZhaoxinMember with real name, a gender label, the enrolled
 * department, whether adjustment is allowed, entry time and a checkbox. Checkbox states live in
 * selectedMembers keyed by row position; getSelectItems reads them back and remove shifts them
 * when a row is deleted. For members whose isallowed is "1", tapping the department cell records
 * the row in currentPosition and opens a PopupWindow_Structures whose clicks go to CollegeOnClick,
 * where the finish button writes the chosen department name and id into that member and refreshes
 * the list. isCheckMap is filled by configCheckMap and exposed by getCheckMap, and does not drive
 * the checkbox.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.ZhaoxinMember;
import com.ixmeto.xixiaoqu.shetuanManage.popupwindow.PopupWindow_Structures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZhaoxinManageAdapter extends BaseAdapter {

	public static class ViewHolder {
		public TextView realname = null;
		public TextView gender = null;
		public TextView enroll_bumen = null;
		public TextView tiaoji = null;
		public TextView entertime = null;
		public CheckBox fucongtiaoji_checkbox = null;
		public RelativeLayout enrollbumen_layout;
		public RelativeLayout checkbox_tiaoji;

	}

	View vi;
	View layout = null;
	private Context context;
	ViewHolder holder = null;
	private ArrayList<ZhaoxinMember> list;
	String zhiwu_name;
	String zhiwu_id;
	private Map<Integer, Boolean> selectedMembers = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	PopupWindow_Structures Structures_View;
	private int currentPosition;

	public ZhaoxinManageAdapter(Context context, ArrayList<ZhaoxinMember> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Sets the same value for every index from 0 to size-1 of the current list; rows added later
	 * have no entry.
	 */
	public void configCheckMap(boolean bool) {
		for (int i = 0; i < list.size(); i++) {
			isCheckMap.put(i, bool);
		}
	}

	public ArrayList<ZhaoxinMember> getList() {
		return list;
	}

	public void setList(ArrayList<ZhaoxinMember> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();

		// vi is inflated here; the department popup drops down from the tapped cell.
		vi = LayoutInflater.from(context).inflate(
				R.layout.activity_zhaoxin_manage, null);
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.zhaoxinlist, null);
			holder.realname = (TextView) convertView.findViewById(R.id.realname);
			holder.gender = (TextView) convertView.findViewById(R.id.gender);
			holder.enroll_bumen = (TextView) convertView.findViewById(R.id.enroll_bumen);
			holder.enrollbumen_layout = (RelativeLayout) convertView.findViewById(R.id.enrollbumen_layout);

			holder.tiaoji = (TextView) convertView.findViewById(R.id.tiaoji_isno);
			holder.entertime = (TextView) convertView.findViewById(R.id.entertime);
			holder.fucongtiaoji_checkbox = (CheckBox) convertView.findViewById(R.id.fucongtiaoji_checkbox);
			holder.checkbox_tiaoji = (RelativeLayout) convertView.findViewById(R.id.checkbox_tiaoji);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.realname.setText(list.get(position).getRealname());

		String xingbie = list.get(position).getGender();
		// "0" shows 女 and "1" shows 男. Any other value clears the text.
		if (xingbie.equals("0")) {
			holder.gender.setText("女");
		} else if (xingbie.equals("1")) {
			holder.gender.setText("男");
		} else {
			holder.gender.setText("");
		}
		holder.enroll_bumen.setText(list.get(position).getFsname());
		final String isallow = list.get(position).getIsallowed();
		if (isallow.equals("1")) {
			holder.tiaoji.setText("是");
		} else if (isallow.equals("0")) {
			holder.tiaoji.setText("否");
		}

		if (isallow.equals("1")) {
			holder.enrollbumen_layout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Kept in the adapter because CollegeOnClick gets no row argument; it
							// must be set before the popup shows so the finish button edits this
							// member.
							currentPosition = position;
							Structures_View = new PopupWindow_Structures(
									context, CollegeOnClick);
							Structures_View.showAsDropDown(v);
						}
					});
		} else {
			// Both calls are needed because a recycled row may still carry the listener bound for
			// an allowed member.
			holder.enrollbumen_layout.setOnClickListener(null);
			holder.enrollbumen_layout.setClickable(false);
		}
		holder.entertime.setText(list.get(position).getEntertime());
		// The listener is replaced before setChecked below, so setChecked fires this row's
		// listener and writes the same value back for this position, instead of the old listener
		// recording it under the reused row's former position.
		holder.fucongtiaoji_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						selectedMembers.put(position, isChecked);
					}
				});
		// A missing key counts as unchecked.
		holder.fucongtiaoji_checkbox.setChecked(Boolean.TRUE.equals(selectedMembers.get(position)));

		return convertView;
	}

	/**
	 * Returns the member at each position whose stored value is true, in HashMap iteration order
	 * rather than row order; each key must still be a valid index.
	 */
	public List<ZhaoxinMember> getSelectItems() {
		List<ZhaoxinMember> itemList = new ArrayList<ZhaoxinMember>();
		Iterator<Map.Entry<Integer, Boolean>> it = selectedMembers.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Boolean> entry = it.next();
			if (entry.getValue()) {
				itemList.add(list.get(entry.getKey()));
			}
		}
		return itemList;
	}

	private View.OnClickListener CollegeOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Any click in the popup closes it; only the finish button with a non-empty selection
			// changes data.
			Structures_View.dismiss();
			switch (v.getId()) {
			case R.id.finish:
				if (Structures_View.getstructures() != null
						&& !Structures_View.getstructures().isEmpty()) {
					list.get(currentPosition).setFsname(
							Structures_View.getstructures());
					list.get(currentPosition).setFsid(
							Structures_View.getstructures_id());
					ZhaoxinManageAdapter.this.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	public String getzhiwuname() {
		return zhiwu_name;
	}

	public String getzhiwu_id() {
		return zhiwu_id;
	}

	/**
	 * Does not call notifyDataSetChanged. The checks of the rows below i move up with their rows.
	 */
	public void remove(int i) {
		list.remove(i);
		// Runs up to the new size inclusive so the last slot is cleared: with 4 rows, remove(1)
		// leaves 3, keys 1 and 2 take the old values of keys 2 and 3, and key 3 reads the absent
		// key 4 and becomes false.
		for (int k = i; k <= list.size(); k++) {
			selectedMembers.put(k, Boolean.TRUE.equals(selectedMembers.get(k + 1)));
			isCheckMap.put(k, Boolean.TRUE.equals(isCheckMap.get(k + 1)));
		}
	}

	/**
	 * Returns the live map, so a caller's edits change the adapter's state.
	 */
	public Map<Integer, Boolean> getCheckMap() {
		return isCheckMap;
	}
}
