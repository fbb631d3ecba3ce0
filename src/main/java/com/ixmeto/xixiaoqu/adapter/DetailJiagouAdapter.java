/*
 * Shows each ZuzhiKuangjia entry as one text row holding its getFsname value.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.ZuzhiKuangjia;

import java.util.ArrayList;
import java.util.List;

/**
 * 社团详情-组织架构数据适配器
 */
public class DetailJiagouAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list, but the constructor replaces it with the caller's list, which is
	 * held by reference.
	 */
	List<ZuzhiKuangjia> zuzhilist = new ArrayList<ZuzhiKuangjia>();
	LayoutInflater inflater;

	public DetailJiagouAdapter(Context context, List<ZuzhiKuangjia> zuzhiKuangjia) {
		inflater = LayoutInflater.from(context);
		this.zuzhilist = zuzhiKuangjia;
	}
	
	@Override
	public int getCount() {
		return zuzhilist.size();
	}

	@Override
	public Object getItem(int position) {
		return zuzhilist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// convertView is ignored: each call inflates a new row and a new holder, so nothing is
		// recycled and the holder tag is never read back.
		ViewHolder viewholder = new ViewHolder();
		view  = inflater.inflate(R.layout.shetuan_detail_jiagou, null);
		viewholder.jiagouname = (TextView) view.findViewById(R.id.jiagou_name);
		view.setTag(viewholder);
		viewholder.jiagouname.setText(zuzhilist.get(position).getFsname());
		return view;
	}

	static class ViewHolder {
		//社团组织架构名称
		private TextView jiagouname;
	}

}
