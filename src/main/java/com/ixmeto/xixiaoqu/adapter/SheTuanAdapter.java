/*
 * Binds a list of Shetuan groups to rows showing name, member count, description, rank and icon,
 * plus a badge whose icon and label depend on the group's level value. The list is the caller's
 * own object: addNewData appends to it and redraws, while setList only swaps the reference and
 * leaves the redraw to the caller.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.entity.Shetuan;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.List;

public class SheTuanAdapter extends BaseAdapter {

	/**
	 * Kept by reference; addNewData appends to whichever list is current, so any list passed in
	 * must accept addAll.
	 */
	private List<Shetuan> list = new ArrayList<Shetuan>();
	private Context context;

	public SheTuanAdapter(Context context, List<Shetuan> list) {
		this.context = context;
		this.list = list;
	}

	

	public List<Shetuan> getList() {
		return list;
	}



	public void setList(List<Shetuan> list) {
		this.list = list;
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	ViewHolder view = null;

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// Views are looked up only when inflating a new row; recycled rows reuse the holder stored
		// in their tag.
		if (convertView == null) {
			view = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.shetuan_list, null);
			view.shetuanname = (TextView) convertView.findViewById(R.id.shetuan_name);
			view.groupCheckTip=(ImageView) convertView.findViewById(R.id.group_unread_check_msg);
			view.shetuanpeople = (TextView) convertView
					.findViewById(R.id.shetuan_people);
			view.shetuanintroduce = (TextView) convertView
					.findViewById(R.id.shetuan_introduce);
			view.shetuan_huizhang = (ImageView) convertView
					.findViewById(R.id.shetuan_huizhang);
			view.shetuan_icon = (ImageView) convertView
					.findViewById(R.id.shetuan_icon);
			view.user_type = (TextView) convertView.findViewById(R.id.user_type);
			view.huizhangOrhuiyuan = (RelativeLayout) convertView.findViewById(R.id.IshuizhangOrhuiyuan);
			view.shetuan_ratingBar = (TextView) convertView.findViewById(R.id.shetuan_ratingBar);
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}
		view.shetuanname.setText(list.get(pos).getName());
		view.shetuanpeople.setText(Integer.toString(list.get(pos)
				.getMembernum()));
		// The level string is compared with the ForumLevel constants; each of the four known
		// levels shows the badge with its own icon and label.
		String type = list.get(pos).getLevel();
		if (type != null && type.equals(ForumLevel.ADMINISTRATOR)) {//主席
			view.huizhangOrhuiyuan.setVisibility(View.VISIBLE);
			view.shetuan_huizhang
					.setImageResource(R.drawable.leftmenu_personal_captain_icon);
			view.user_type.setText("主席");
		}else if(type != null && type.equals(ForumLevel.MANAGER)){//管理员
			view.huizhangOrhuiyuan.setVisibility(View.VISIBLE);
			view.shetuan_huizhang
					.setImageResource(R.drawable.leftmenu_personal_manager_icon);
			view.user_type.setText("管理员");
		}else if(type != null && type.equals(ForumLevel.MEMBER)){// 会员
			view.huizhangOrhuiyuan.setVisibility(View.VISIBLE);
			view.shetuan_huizhang
					.setImageResource(R.drawable.leftmenu_personal_member_icon);
			view.user_type.setText("社员");
		}else if(type != null && type.equals(ForumLevel.APPLYER)){//申请中
			view.huizhangOrhuiyuan.setVisibility(View.VISIBLE);
			view.shetuan_huizhang
			.setImageResource(R.drawable.leftmenu_personal_apply_icon);
			view.user_type.setText("申请中");
		}else if (type == null || type.equals("null") || type.isEmpty()) {//其他
			view.huizhangOrhuiyuan.setVisibility(View.INVISIBLE);
		}
		
		view.shetuanintroduce.setText(list.get(pos).getDescription());
		// Rank is shown with an Lv prefix, so rank 3 reads Lv3.
		view.shetuan_ratingBar.setText("Lv"+list.get(pos).getUnshurank());
		// The icon URL is the group attachment folder plus the group's icon file name.
		XixiaoquUtils.displayGroupMainListImage("http://test.campus.example/data/attachment/group/"+list.get(pos).getIcon(), view.shetuan_icon);
		// The tip is set in both branches so a recycled row never carries another group's tip.
		if (list.get(pos).isShowTip()) {
			view.groupCheckTip.setVisibility(View.VISIBLE);
		}else {
			view.groupCheckTip.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Appends a further batch of groups to the current list and redraws every row.
	 */
	public void addNewData(List<Shetuan> values) {
		list.addAll(values);
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView shetuanname;
		ImageView groupCheckTip;
		TextView shetuanpeople;
		TextView shetuanintroduce;
		ImageView shetuan_huizhang;
		ImageView shetuan_icon;
		TextView user_type;
		RelativeLayout huizhangOrhuiyuan;
		TextView shetuan_ratingBar;
	}
}
