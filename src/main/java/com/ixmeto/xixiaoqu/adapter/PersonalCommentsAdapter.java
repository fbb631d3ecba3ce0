package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.bean.BBSModel;
import com.ixmeto.xixiaoqu.utils.DateUtils;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.List;

/**
 * Posts the user has commented on: the post's author, time and text, then the user's comments,
 * one per line.
 */
public class PersonalCommentsAdapter extends BaseAdapter {
	private Context context;
	private List<BBSModel> list;

	public PersonalCommentsAdapter(Context context, List<BBSModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_comment, null);
			holder.authorIcon = (ImageView) convertView.findViewById(R.id.pc_author_icon);
			holder.authorName = (TextView) convertView.findViewById(R.id.pc_author_name);
			holder.date = (TextView) convertView.findViewById(R.id.pc_add_time);
			holder.content = (TextView) convertView.findViewById(R.id.pc_post_content);
			holder.comments = (TextView) convertView.findViewById(R.id.pc_comments);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BBSModel model = list.get(position);
		XixiaoquUtils.displayUserImage("http://test.campus.example/uc_server/data/avatar/000/00/00/"
				+ model.getAuthorIcon(), holder.authorIcon);
		holder.authorName.setText(model.getAuthorName());
		holder.date.setText(DateUtils.convertTimeToCustomizedFormat(Long.valueOf(model.getDate())));
		holder.content.setText(model.getContent() == null || model.getContent().isEmpty()
				? model.getTitle() : model.getContent());
		StringBuilder comments = new StringBuilder();
		if (model.getComments() != null) {
			for (CommentModel comment : model.getComments()) {
				if (comments.length() > 0) {
					comments.append('\n');
				}
				comments.append(comment.getContent());
			}
		}
		holder.comments.setText(comments);
		return convertView;
	}

	static class ViewHolder {
		ImageView authorIcon;
		TextView authorName;
		TextView date;
		TextView content;
		TextView comments;
	}
}
