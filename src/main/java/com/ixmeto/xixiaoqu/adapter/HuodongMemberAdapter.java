/*
 * Shows the members of an activity with an avatar, a display name and a founder badge. getView
 * recycles rows through a tagged ViewHolder, builds each avatar URL by appending the member's icon
 * path to a fixed avatar base URL, and takes the name from the member's username unless a remark
 * name applies. It reads app-wide state: the contact list from XixiaoquApp and remark names from
 * XixiaoquDataHolder.markUserList, both keyed by uid.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.XixiaoquApp;
import com.ixmeto.xixiaoqu.XixiaoquDataHolder;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.entity.Member;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.List;

public class HuodongMemberAdapter extends BaseAdapter {
	
	List<Member> list = new ArrayList<Member>(); 
	Context context;
	/**
	 * Uid of the founder, compared with each member's uid; it must be non-null, since equals is
	 * called on it.
	 */
	String founder_id;

	public HuodongMemberAdapter(List<Member> list, Context context, String founder_id) {
		super();
		this.list = list;
		this.context = context;
		this.founder_id = founder_id;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int p) {
		return list.get(p);
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if(null == convertView) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.huodong_member_item, null);
			viewholder.huodong_member_icon = (CircularImage) convertView.findViewById(R.id.huodong_member_icon);
			viewholder.member_name = (EmojiconTextView) convertView.findViewById(R.id.member_name);
			viewholder.founder = (TextView) convertView.findViewById(R.id.founder);
			
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		//设置头像
		String iconUrl = "http://avatar.example/uc_server/data/avatar/000/00/00/" + list.get(position).getIconPath();
		XixiaoquUtils.displayUserImage(iconUrl, viewholder.huodong_member_icon);
		
		//修改备注
		viewholder.member_name.setText(list.get(position).getUsername());
		// The username set above stays unless the uid is in the contact list and markUserList
		// holds a non-null, non-empty remark for it, in which case the remark replaces it.
		if (!XixiaoquApp.getInstance().getContactList()
				.containsKey(list.get(position).getUid())) {
		} else {
			if (XixiaoquDataHolder.markUserList.get(list.get(position).getUid()) != null && !XixiaoquDataHolder.markUserList.get(list.get(position).getUid()).isEmpty()) {// 如果设置了备注名
				viewholder.member_name.setText(XixiaoquDataHolder.markUserList
						.get(list.get(position).getUid()));
			}
		}
		if(founder_id.equals(list.get(position).getUid())) {
			// Visibility is set in both branches because a recycled row may still carry the badge
			// state of a previous member; INVISIBLE keeps the badge's layout space.
			viewholder.founder.setVisibility(View.VISIBLE);
		} else {
			viewholder.founder.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder {
		CircularImage huodong_member_icon;
		EmojiconTextView member_name;
		TextView founder;
	}
}
