package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.InfoModel;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.List;

/**
 * Notice rows: group icon, name, content and time; unread notices (status 0) carry a dot.
 */
public class InfoAdapter extends BaseAdapter {
	private Context context;
	private List<InfoModel> infos;

	public InfoAdapter(Context context, List<InfoModel> infos) {
		this.context = context;
		this.infos = infos;
	}

	public List<InfoModel> getInfos() {
		return infos;
	}

	public void addNewInfos(List<InfoModel> newInfos) {
		infos.addAll(newInfos);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_info, null);
			holder.image = (ImageView) convertView.findViewById(R.id.info_image);
			holder.name = (TextView) convertView.findViewById(R.id.info_name);
			holder.content = (TextView) convertView.findViewById(R.id.info_content);
			holder.time = (TextView) convertView.findViewById(R.id.info_addtime);
			holder.unread = convertView.findViewById(R.id.info_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InfoModel info = infos.get(position);
		holder.name.setText(info.getInfoName());
		holder.content.setText(info.getInfoContent());
		holder.time.setText(info.getAddTime());
		holder.unread.setVisibility(info.getStatus() == 0 ? View.VISIBLE : View.INVISIBLE);
		if (info.getImage() != null) {
			XixiaoquUtils.displayGroupImage("http://test.campus.example/data/attachment/group/" + info.getImage(), holder.image);
		} else {
			holder.image.setImageDrawable(null);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView content;
		TextView time;
		View unread;
	}
}
