/*
 * Lists members as avatar and nickname rows from a list shared with the caller, reusing recycled
 * rows through a ViewHolder kept in the view tag. Each avatar address is a fixed prefix plus the
 * member's iconPath. The nickname is replaced by a note from XixiaoquDataHolder.markUserList when
 * the member's uid is a key in the app's contact list and the note is non-null and non-empty.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.XixiaoquApp;
import com.ixmeto.xixiaoqu.XixiaoquDataHolder;
import com.ixmeto.xixiaoqu.entity.Member;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.List;

public class SupportMemberAdapter extends BaseAdapter {

	List<Member> members = new ArrayList<Member>();
	 Context context;
	 /**
	  * Reassigned by each getView call, so it only refers to the row currently being bound.
	  */
	 ViewHolder viewHolder;
	public SupportMemberAdapter(Context context,List<Member> members) {
		super();
		this.context = context;
		this.members = members;
	}

	public int getCount() {
		return members.size();
	}

	public Object getItem(int position) {
		return members.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.member_item, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.author_icon);
			viewHolder.nickName =(EmojiconTextView) convertView.findViewById(R.id.nickName);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		XixiaoquUtils.displayUserImage("http://img.example/uc_server/data/avatar/000/00/00/"+members.get(position).getIconPath(),viewHolder.icon);
		// The plain nickname is always set first, so a recycled row never keeps another member's
		// note.
		viewHolder.nickName.setText(members.get(position).getNickName());
		
		// getUid's return value is used as the key in both maps exactly as returned, without
		// String.valueOf.
		if (XixiaoquApp.getInstance().getContactList()
				.containsKey(members.get(position).getUid())
				&& XixiaoquDataHolder.markUserList
						.get(members.get(position).getUid()) != null
				&& !XixiaoquDataHolder.markUserList
						.get(members.get(position).getUid()).isEmpty()) {

			viewHolder.nickName.setText(XixiaoquDataHolder.markUserList
					.get(members.get(position).getUid()));
			}
		
		
		return convertView;
	}
	static class ViewHolder{
		ImageView icon;
		EmojiconTextView nickName;
	}

}
