/*
 * Lists comment notifications. Each row shows the commenter's avatar, nickname, comment and time,
 * plus the commented post as either text or a picture. getView reuses recycled rows through a
 * ViewHolder tag, and tapping the avatar opens UserCenter with the commenter's uid as a string
 * extra.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.UserCenter;
import com.ixmeto.xixiaoqu.bean.BBSCommentMessageModel;
import com.ixmeto.xixiaoqu.utils.DateUtils;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.List;

public class CommentMessagesAdapter extends BaseAdapter {

	private List<BBSCommentMessageModel> list = null;
	private Context mContext;
	/**
	 * Shared across getView calls and overwritten on each one, so it only refers to the row being
	 * filled right now.
	 */
	ViewHolder holder;

	public CommentMessagesAdapter(Context mContext, List<BBSCommentMessageModel> list) {
		this.mContext = mContext;
		this.list = list;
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

	public View getView(int position, View view, ViewGroup arg2) {
		final BBSCommentMessageModel messageModel = list.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.comments_message_item, null);
			holder.authorIcon = (ImageView) view.findViewById(R.id.author_icon);
			holder.commentContent = (TextView) view.findViewById(R.id.commentContent);
			holder.commentTime = (TextView) view.findViewById(R.id.addtime);
			holder.authorName = (TextView) view.findViewById(R.id.author_name);
			holder.postContent = (TextView) view.findViewById(R.id.postContent);
			holder.postImage = (ImageView) view.findViewById(R.id.postImage);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		XixiaoquUtils.displayImprovementImage("http://test.campus.example/uc_server/data/avatar/000/00/00/"+ messageModel.getUicon(),holder.authorIcon);
		holder.authorName.setText(messageModel.getNickname());
		// A null comment clears the text view.
		if(messageModel.getComments()!=null)
	    holder.commentContent.setText(messageModel.getComments());
		else
	    holder.commentContent.setText("");
		// addtime must parse as a long; a non-numeric value makes Long.valueOf throw
		// NumberFormatException.
		holder.commentTime.setText(DateUtils.convertTimeToFormat(Long.valueOf(messageModel.getAddtime())));
		// Non-empty content shows the post as text; null or empty content shows the image named by
		// picon instead. Both branches set the visibility of both views, because a recycled row
		// may come from the other branch.
		if(messageModel.getContent()!=null&&!messageModel.getContent().isEmpty()){
			holder.postContent.setText(messageModel.getContent());
			holder.postContent.setVisibility(View.VISIBLE);
			holder.postImage.setVisibility(View.GONE);
		}else{
			holder.postContent.setVisibility(View.GONE);
			XixiaoquUtils.displayActivityImage("http://test.campus.example/data/attachment/bbs/gallery/"+ messageModel.getPicon(),holder.postImage);
			holder.postImage.setVisibility(View.VISIBLE);
		}
		holder.authorIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,UserCenter.class);
                // getUid is passed through String.valueOf so the extra is always a string, the
                // same form BBSCommentAdapter sends under uid.
                intent.putExtra("uid", String.valueOf(messageModel.getUid()));
				mContext.startActivity(intent);
				
			}

		});
		return view;
	}

	public static final class ViewHolder {
		ImageView authorIcon;
		TextView authorName;
		TextView commentContent;
		TextView commentTime;
		TextView postContent;
		ImageView postImage;
	}

}
