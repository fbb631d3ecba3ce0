/*
 * Backs a list view of ShetuanMember rows kept in an internal list that starts empty; addItem
 * appends and removeAll clears, and both call notifyDataSetChanged so the view redraws. getView
 * inflates a row only when none is recycled, caches its child views in a ViewHolder stored as the
 * view's tag, then fills the name, title and zhiwu text and loads an avatar whose address is built
 * from the member's smid. Rows whose ifTop flag is set show partLayout and all others hide it.
 * copymember appends the held items to a list the caller passes in.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.entity.ShetuanMember;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.List;

public class ShetuanMemberAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
    private List<ShetuanMember> list;
    private Context context;
	
	public ShetuanMemberAdapter(Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = new ArrayList<ShetuanMember>();
	}
	
	public void addItem(final ShetuanMember item)  {

        this.list.add(item);
        notifyDataSetChanged();
}
	
	/**
	 * Appends every held member, in order, to the end of ori and leaves this adapter's own list
	 * unchanged.
	 */
	public void copymember(ArrayList<ShetuanMember> ori){
		if(ori == null){
			ori = new ArrayList<ShetuanMember>();
		}
		if(list!=null&&list.size()>0){
		for(int i =0;i<list.size();i++){
			ori.add(list.get(i));
		}
	}
	}

	public void removeAll() {
		list.clear();
		 notifyDataSetChanged();
	
	}
	public int getCount() {

        return list.size();
    }

    public Object getItem(int position) {

        return list.get(position);
    }

    public long getItemId(int position) {

        return position;
    }
	
	public View getView(int position, View convertView, ViewGroup parent) {

        // This fresh holder is used only when a new row is inflated; a recycled row takes the
        // holder stored in its tag instead.
        ViewHolder holder = new ViewHolder();

        if (null == convertView) {

            convertView = mInflater.inflate(R.layout.shetuan_member_item, null);
            holder.partLayout = (LinearLayout) convertView.findViewById(R.id.firstLayout);
            holder.FirstTitle = (TextView) convertView.findViewById(R.id.FirstTitle);
            holder.smname = (TextView) convertView.findViewById(R.id.shetuan_member_name);
            holder.zhiwu = (TextView)convertView.findViewById(R.id.shetuan_member_zhiwu);
            holder.shetuan_member_icon = (CircularImage)convertView.findViewById(R.id.shetuan_member_icon);
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }

        ShetuanMember stmember = list.get(position);
        // A null member returns the recycled view as it is, so it still shows whatever row it last
        // displayed.
        if (null != stmember) {  
        	// Both branches set the same texts and differ only in partLayout, which is VISIBLE for
        	// ifTop rows and GONE otherwise; setting it both ways also resets the header on
        	// recycled views.
        	if(stmember.ifTop){
        		holder.partLayout.setVisibility(View.VISIBLE);
        		holder.smname.setText(stmember.getSmname());
        		holder.FirstTitle.setText(stmember.getFsname());
        		// An empty zhiwu uses INVISIBLE, so the field keeps its space in the layout;
        		// getZhiwu must not return null, or equals throws.
        		if(stmember.getZhiwu().equals("")){
        			holder.zhiwu.setVisibility(View.INVISIBLE);
        		}else{
        			holder.zhiwu.setVisibility(View.VISIBLE);
        			holder.zhiwu.setText(stmember.getZhiwu());
        		}
        	}else{
        		holder.partLayout.setVisibility(View.GONE);
        		holder.smname.setText(stmember.getSmname());
        		holder.FirstTitle.setText(stmember.getFsname());
        		if(stmember.getZhiwu().equals("")){
        			holder.zhiwu.setVisibility(View.INVISIBLE);
        		}else{
        		holder.zhiwu.setVisibility(View.VISIBLE);
        		holder.zhiwu.setText(stmember.getZhiwu());
        		}
        	}
        	// The avatar address is a fixed prefix, then the numeric smid, then a fixed size
        	// suffix, so smid 42 puts "42" just before that suffix.
        	int uid = stmember.getSmid();
        	String userphotoUrl = "http://img.example/uc_server/data/avatar/000/00/00/"+uid+"_avatar_middle.png" ;
    		XixiaoquUtils.displayUserImage(userphotoUrl,
    				holder.shetuan_member_icon);
        }

        return convertView;
    }

    
    /**
     * Holds the child views found once at inflation so that recycled rows skip findViewById.
     */
    public static final class ViewHolder {
        public TextView smname;
        public TextView FirstTitle;
        public TextView zhiwu;
        public CircularImage shetuan_member_icon;
        LinearLayout partLayout;
    }
}
