/*
 * Shows a short preview of club members, at most the first five of a list shared with the caller,
 * as avatar and name rows. Each avatar address is a fixed prefix followed by the member's
 * iconpath. The shown name is the member's smname unless the member's smid, turned into a string,
 * is a key in the app's contact list and XixiaoquDataHolder.markUserList holds a non-empty note
 * for that key, in which case the note replaces it.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.XixiaoquApp;
import com.ixmeto.xixiaoqu.XixiaoquDataHolder;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.entity.ShetuanMember;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.List;

public class Shetuan_Member_Adapter extends BaseAdapter{

	 /**
	  * The initial empty list is replaced by the constructor's argument, so the caller's list is
	  * the one read.
	  */
	 List<ShetuanMember> memberlist = new ArrayList<ShetuanMember>();
	 LayoutInflater inflater;
	
	public Shetuan_Member_Adapter(Context context, List<ShetuanMember> memberlist) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.memberlist = memberlist;
	}


	@Override
	public int getCount() {
		// Caps the row count at five: 8 members give 5 rows and 3 members give 3.
		return Math.min(memberlist.size(), 5);
	}

	@Override
	public Object getItem(int position) {

		return memberlist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vholder;
		if(convertView == null)
		{	
			vholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shetuan_detail_member_list, null);
			vholder.user_phone = (CircularImage) convertView.findViewById(R.id.shetuan_detail_user_photo);
			vholder.user_name = (EmojiconTextView) convertView.findViewById(R.id.shetuan_detail_user_name);
			convertView.setTag(vholder);
			
		}else{
			vholder = (ViewHolder) convertView.getTag();
			
		}
		// only the first five members are filled in
		if (position<5) {
		
		String userPhotoUrl = "http://img.example/uc_server/data/avatar/000/00/00/"+ memberlist.get(position).getIconpath() ;
		
		XixiaoquUtils.displayUserImage(userPhotoUrl,
				vholder.user_phone);
		// The plain name is always set first, so a recycled row never keeps the previous member's
		// note when the check below fails.
		vholder.user_name.setText(memberlist.get(position).getSmname().toString());
		
		
		// Three checks must all pass: the smid key is in the contact list, the note is non-null,
		// and it is non-empty.
		if (XixiaoquApp.getInstance().getContactList()
				.containsKey(String.valueOf(memberlist.get(position).getSmid()))
				&& XixiaoquDataHolder.markUserList
						.get(String.valueOf(memberlist.get(position).getSmid())) != null
				&& !XixiaoquDataHolder.markUserList
						.get(String.valueOf(memberlist.get(position).getSmid())).isEmpty()) {

			vholder.user_name.setText(XixiaoquDataHolder.markUserList
					.get(String.valueOf(memberlist.get(position).getSmid())));
			}
		}
		return convertView;
		
		
	}

	/**
	 * Caches the avatar and name views for one row.
	 */
	static class ViewHolder{
		private CircularImage user_phone;
		private EmojiconTextView user_name;
		
	}
}
