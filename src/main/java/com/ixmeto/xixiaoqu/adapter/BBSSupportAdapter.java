/*
 * Shows the avatars of a member list, at most seven of them, as header icons. Each getView reuses
 * a recycled row's holder and loads the member's icon path into it.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Member;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BBSSupportAdapter extends BaseAdapter{
	
	List<Member> users = new ArrayList<Member>();
	LayoutInflater inflater;
	/**
	 * Shared across getView calls; it points at whichever row's holder was filled last.
	 */
	ViewHolder viewHolder;
	Context context;

	
	public BBSSupportAdapter(Context context,List<Member> tags){
		inflater = LayoutInflater.from(context);
		this.users = tags;
		this.context = context;
		}

	@Override
	public int getCount() {
		
		// Caps the row count at seven: 10 members give 7 rows and 3 members give 3. getItem and
		// getView still index the full list.
		return users.size()<=7 ? users.size() : 7 ;
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	static class ViewHolder {

		ImageView headerIcon;

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){	
		    viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.header_item, null);
			viewHolder.headerIcon = (ImageView) convertView.findViewById(R.id.author_icon);
			convertView.setTag(viewHolder);
		}	
		else{
			viewHolder = (ViewHolder)convertView.getTag();	
		}
		// Reloaded on every call, because a recycled row still shows the previous member's avatar.
		XixiaoquUtils.displayUserImage("http://test.campus.example/uc_server/data/avatar/000/00/00/" + users.get(position).getIconPath(),viewHolder.headerIcon);
		return convertView;
	}

	public List<Member> getUsers() {
		return users;
	}

	public void setUsers(List<Member> users) {
		this.users = users;
	}

}
