/*
 * Shows forum comments as list rows, each with the author's avatar, name, a second name line, post
 * time, text and a nested list of replies. getView fills a row from one CommentModel and builds a
 * fresh SubCommentsAdapter over that comment's sub-comments. Tapping the avatar opens UserCenter
 * for that author. Tapping a reply hands its author id, branch and name to the CommentSubListener,
 * so setCommentListener must be called before rows are drawn and tapped.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.UserCenter;
import com.ixmeto.xixiaoqu.XixiaoquApp;
import com.ixmeto.xixiaoqu.XixiaoquDataHolder;
import com.ixmeto.xixiaoqu.utils.DateUtils;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;
import com.ixmeto.xixiaoqu.view.MyListView;

import java.util.List;

public class BBSCommentAdapter extends BaseAdapter {

	private List<CommentModel> list = null;
	private Context mContext;
	/**
	 * Shared across getView calls and overwritten on each one, so it only points at the holder of
	 * the row being filled right now.
	 */
	ViewHolder holder;
	CommentSubListener commentListener;

	public BBSCommentAdapter(Context mContext, List<CommentModel> list) {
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

	public View getView(final int position, View view, ViewGroup arg2) {
		final CommentModel comment = list.get(position);

		// A new row inflates the layout once and caches its child views in a holder tag. A
		// recycled row reuses that holder, so every view below must be reset on each call.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.bbs_comment_item, null);

			holder.authorIcon = (ImageView) view.findViewById(R.id.author_icon);
			holder.authorName = (TextView) view.findViewById(R.id.author_name);
			holder.authorSname = (TextView) view.findViewById(R.id.author_sname);
			holder.addTime = (TextView) view.findViewById(R.id.add_time);
			holder.content = (TextView) view.findViewById(R.id.bbs_des);
			holder.subCommentListView = (MyListView) view.findViewById(R.id.childrenComments);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
        holder.authorIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,UserCenter.class);
			    intent.putExtra("uid", comment.getAuthorId());
			    mContext.startActivity(intent);
			}
		});
        // The sub adapter gets the listener held at this moment; a listener set later reaches only
        // rows drawn after that.
        SubCommentsAdapter subAdapter = new SubCommentsAdapter(mContext,comment.getSubModels());
        subAdapter.setListener(commentListener);
        holder.subCommentListView.setAdapter(subAdapter);
        // Color 0 is fully transparent, so tapping a reply shows no highlight.
        holder.subCommentListView.setSelector(new ColorDrawable(0));
        holder.subCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tapped index maps straight into this comment's sub-comment list; for
				// example, tapping the third reply passes the fields of getSubModels().get(2).
				commentListener.commentSub(comment.getSubModels().get(position).getAuthorId(),comment.getSubModels().get(position).getBranch(),comment.getSubModels().get(position).getAuthorName());
			}
		});
		XixiaoquUtils.displayUserImage("http://test.campus.example/uc_server/data/avatar/000/00/00/" + comment.getAuthorIcon(), holder.authorIcon);
		holder.authorName.setText(comment.getAuthorName());	
		// If the author is in the app's contact list and has a non-null, non-empty entry in
		// markUserList, that entry replaces the name set just above.
		if((XixiaoquApp.getInstance().getContactList().containsKey(comment.getAuthorId()))&&(XixiaoquDataHolder.markUserList.get(comment.getAuthorId()))!=null&&(!XixiaoquDataHolder.markUserList.get(comment.getAuthorId()).isEmpty())){
			holder.authorName.setText(XixiaoquDataHolder.markUserList.get(comment.getAuthorId()));
		}
		holder.authorSname.setText(comment.getAuthorSname());
		// addTime must be a decimal number string, since Long.valueOf throws NumberFormatException
		// otherwise.
		holder.addTime.setText(DateUtils.convertTimeToCustomizedFormat(Long.valueOf(comment.getAddTime())));
		holder.content.setText(comment.getContent());
		return view;
	}

	public static final class ViewHolder {
		ImageView authorIcon;
		TextView authorName;
		TextView authorSname;
		TextView addTime;
		TextView content;
		ImageView commentIcon;
        MyListView subCommentListView;
		
	}
	
	public interface CommentSubListener{
		public void commentSub(String userId,String replyTo,String username);
	}

	public CommentSubListener getCommentListener() {
		return commentListener;
	}

	public void setCommentListener(CommentSubListener commentListener) {
		this.commentListener = commentListener;
	}
	
	
	

}
