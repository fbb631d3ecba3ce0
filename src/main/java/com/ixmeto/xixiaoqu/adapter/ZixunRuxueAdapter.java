/*
 * Lists ZixunRuxue entries as rows showing each entry's zname and title. A row layout is inflated
 * only when no recycled view is given; otherwise the cached ViewHolder is read back from the view
 * tag.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.ZixunRuxue;

import java.util.List;

public class ZixunRuxueAdapter extends BaseAdapter {
	private Context context;
	private List<ZixunRuxue> zixunruxuenlist;

	public ZixunRuxueAdapter(Context context, List<ZixunRuxue>  zixunruxuenlist) {
		this.context = context;
		this.zixunruxuenlist = zixunruxuenlist;
	}

	@Override
	public int getCount() {
		// The row count follows the list passed in, and changes to that list show only after the
		// adapter is notified.
		return zixunruxuenlist.size();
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
		ViewHolder view;
	    // Inflation and findViewById happen only for new rows, and recycled rows reuse the holder
	    // stored in their tag.
	    if (convertView == null) {
	        	view=new ViewHolder();
	        	convertView=LayoutInflater.from(context).inflate(R.layout.zixun_ruxue_list, null);
	        	view.zixun_ruxue_name = (TextView) convertView.findViewById(R.id.zixun_ruxue_name);
				view.zixun_ruxue_content = (TextView) convertView.findViewById(R.id.zixun_ruxue_content);					
	        	convertView.setTag(view);
	        }else{
	        	view = (ViewHolder) convertView.getTag();
	        }
		// Both texts are rewritten on every bind so a recycled row never keeps text from its
		// previous position.
		view.zixun_ruxue_name.setText(zixunruxuenlist.get(position).getZname());
		view.zixun_ruxue_content.setText(zixunruxuenlist.get(position).getTitle());
	    return convertView;
	}

	class ViewHolder {
		TextView zixun_ruxue_name, zixun_ruxue_content;
	}
}
