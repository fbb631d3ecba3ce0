/*
 * Lists sign-up records as rows of name, gender, mobile and QQ number, reusing recycled rows
 * through a _View holder stored as the row's tag. getItem yields null and getItemId yields 0 for
 * every position, so callers read records from the list they passed in.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.BaomingXinxi;

import java.util.ArrayList;

public class BaomingManageAdapter extends BaseAdapter {

	private ArrayList<BaomingXinxi> list;
	private Context context;

	public BaomingManageAdapter(Context context, ArrayList<BaomingXinxi> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		_View view;
		// Only a new row inflates the layout and looks up its four text views. Every call resets
		// all four texts, so a recycled row keeps nothing from its previous record.
		if (convertView == null) {
			view = new _View();
			convertView = LayoutInflater.from(context).inflate(R.layout.baomingmanagelist, null);
			view.baoming_name = (TextView) convertView.findViewById(R.id.baoming_name);
			view.baoming_gender = (TextView) convertView.findViewById(R.id.baoming_gender);
			view.baoming_mobile = (TextView) convertView.findViewById(R.id.baoming_mobile);
			view.baoming_qq = (TextView) convertView.findViewById(R.id.baoming_qq);
			convertView.setTag(view);
		} else {
			view = (_View) convertView.getTag();
		}

		view.baoming_name.setText(list.get(position).getBaoming_name());
		// gender must not be null, since equals is called on it. "0" shows 女 and "1" shows 男. Any
		// other value clears the text view.
		String gender =  list.get(position).getBaoming_gender();
		if (gender.equals("0")) {
			view.baoming_gender.setText("女");
		} else if (gender.equals("1")) {
			view.baoming_gender.setText("男");
		} else {
			view.baoming_gender.setText("");
		}
		view.baoming_mobile.setText(list.get(position).getBaoming_mobile());
		view.baoming_qq.setText(list.get(position).getBaoming_qq());
		return convertView;
	}

	/**
	 * Caches the four text views of one row, so findViewById runs only once per inflated row.
	 */
	class _View{

		TextView baoming_name, baoming_gender, baoming_mobile, baoming_qq;

	}
}
