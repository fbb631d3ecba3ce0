/*
 * Shows Discussion entries as rows with content, author name and time, recycling rows through a
 * ViewHolder kept in the view tag. Each newly inflated row gets a click listener on its comment
 * image. That listener flips the image's background between two drawables and keeps the toggle
 * state inside itself.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.entity.Discussion;

import java.util.ArrayList;

public class DiscussionAdapter extends BaseAdapter {

	private ArrayList<Discussion> list;
	private LayoutInflater layoutInflater;
	private Context context;
	
	/**
	 * The holder is a field that is reassigned on every getView call, so it only reflects the row
	 * bound most recently.
	 */
	ViewHolder view;

	public DiscussionAdapter(Context context, ArrayList<Discussion> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
        view=new ViewHolder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.discussionlist, null);
			view.imageView_comment = (ImageView)convertView.findViewById(R.id.imageView_comment);
			// The listener is attached only when a row is inflated, so its isChanged flag belongs
			// to the physical row view and carries over when that view is recycled for another
			// position.
			view.imageView_comment.setOnClickListener(new View.OnClickListener() {
				boolean isChanged = false;
				
				public void onClick(View arg0) {					
					// The first click sets the good drawable, the second sets detail_good_after,
					// and later clicks keep alternating.
					if(isChanged){
						arg0.setBackgroundResource(R.drawable.detail_good_after);
					} else {
						arg0.setBackgroundResource(R.drawable.good);
					}
					isChanged = !isChanged;
				}
			});
			view.list_text1 = (TextView) convertView.findViewById(R.id.discussion_content);
			view.list_text2 = (TextView) convertView.findViewById(R.id.discussion_name);
			view.list_text3 = (TextView) convertView.findViewById(R.id.discussion_time);
			convertView.setTag(view);
		}else {
			 view = (ViewHolder) convertView.getTag();
			}
		// All three texts are rewritten on every bind so a recycled row shows only its current
		// entry.
		view.list_text1.setText(list.get(position).getContent());
		view.list_text2.setText(list.get(position).getDiscussion_name());
		view.list_text3.setText(list.get(position).getDiscussion_time());
		return convertView;
		}
	
	 public final class ViewHolder{
		ImageView imageView_comment;
		ImageView imageView_thumbs;
		TextView list_text1;
		TextView list_text2;
		TextView list_text3;
		}
}
