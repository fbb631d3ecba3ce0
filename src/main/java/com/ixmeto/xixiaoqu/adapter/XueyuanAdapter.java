package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Xueyuan;

import java.util.ArrayList;

/**
 * One row per college, showing its name.
 */
public class XueyuanAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Xueyuan> xueyuanlist;

	public XueyuanAdapter(Context context, ArrayList<Xueyuan> xueyuanlist) {
		this.context = context;
		this.xueyuanlist = xueyuanlist;
	}

	@Override
	public int getCount() {
		return xueyuanlist.size();
	}

	@Override
	public Object getItem(int position) {
		return xueyuanlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_text_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.pop_text);
		name.setText(xueyuanlist.get(position).getSdname());
		return convertView;
	}
}
