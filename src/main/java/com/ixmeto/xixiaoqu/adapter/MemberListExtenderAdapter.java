/*
 * Feeds an expandable list of club members grouped under headers. headers and members are parallel
 * lists: group g shows headers.get(g) as its header and members.get(g) as its children, so members
 * needs an inner list at every header index. Both lists start empty and are replaced through the
 * setters, which do not notify the list view. Group and child rows are recycled through holder
 * objects stored as each row's tag.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.ShetuanMember;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberListExtenderAdapter extends BaseExpandableListAdapter {

	private Activity activity;
	private List<String> headers = new ArrayList<String>();
	/**
	 * Indexed by group and then by child; getChildrenCount and getChild read it with the same
	 * group index that getGroupCount counts over headers.
	 */
	private List<List<ShetuanMember>> members = new ArrayList<List<ShetuanMember>>();
	LayoutInflater inflater;
    public MemberListExtenderAdapter(Activity activity) {
		super();
		this.activity = activity;
		inflater =  LayoutInflater.from(activity);  
	}
    
	public List<String> getHeaders() {
		return headers;
	}

	public void setHeaders(List<String> headers) {
		this.headers = headers;
	}

	public List<List<ShetuanMember>>  getMembers() {
		return members;
	}

	public void setMembers(List<List<ShetuanMember>>  members) {
		this.members = members;
	}

	@Override
	public int getGroupCount() {
		return headers.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return members.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return members.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, for example child 0 of every group has id 0, which fits
		// hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolderView groupHolderView ;
		// The header row is inflated once and its title view kept in a GroupHolderView; recycled
		// header rows only get new text.
		if (convertView == null) {
			groupHolderView = new GroupHolderView();
			convertView = inflater .inflate(R.layout.member_list_header_item, null);
			groupHolderView.name = (TextView) convertView.findViewById(R.id.FirstTitle);
			convertView.setTag(groupHolderView);
		}
		else{
			groupHolderView = (GroupHolderView) convertView.getTag();
		}
		groupHolderView.name.setText(headers.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		BodyView bodyView ;
		if (convertView == null) {
			bodyView = new BodyView();
			convertView = inflater.inflate(R.layout.member_list_body_item, null);
			bodyView.headerImage = (ImageView) convertView.findViewById(R.id.shetuan_member_icon);
			bodyView.headerName = (EmojiconTextView) convertView.findViewById(R.id.shetuan_member_name);
			bodyView.zhiwu = (TextView) convertView.findViewById(R.id.shetuan_member_zhiwu);
			convertView.setTag(bodyView);
		}
		else{
			bodyView = (BodyView) convertView.getTag();
		}
		// Name, position title and avatar are all set on every bind, so a recycled row shows
		// nothing of its previous member; the avatar URL is the icon path appended to a fixed
		// avatar base URL.
		bodyView.headerName.setText(members.get(groupPosition).get(childPosition).getSmname());
		bodyView.zhiwu.setText(members.get(groupPosition).get(childPosition).getZhiwu());
		XixiaoquUtils.displayUserImage("http://avatar.example/uc_server/data/avatar/000/00/00/" + members.get(groupPosition).get(childPosition).getIconpath(), bodyView.headerImage);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on member rows reach child click listeners.
		return true;
	}
	
	
	class BodyView{
		ImageView headerImage;
		EmojiconTextView headerName;
		TextView zhiwu;
		
	}
	
	class GroupHolderView{
		TextView name;
	}

}
