/*
 * Renders the replies under a comment, one TextView per reply whose text is the author name,
 * connectText, the referenced user's name, then the content. Clickable spans over the two names
 * open UserCenter with the author's or the referenced user's uid, and a span over the content
 * calls the CommentSubListener with the author id, branch and name. Because listener starts null,
 * setListener must be called before any content can be tapped. Span ranges are computed from the
 * string lengths, so they depend on the order in which the parts are joined.
 */
package com.ixmeto.xixiaoqu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class SubCommentsAdapter extends BaseAdapter {

	
	/**
	 * The initial empty list is replaced by the constructor's argument.
	 */
	List<CommentModel> comments = new ArrayList<CommentModel>();
	Context context;
	BBSCommentAdapter.CommentSubListener listener;
	/**
	 * Shared across calls and reassigned by each getView, so it is only valid during one call.
	 */
	ViewHolder holder;

	public SubCommentsAdapter(Context context,List<CommentModel> comments) {
		super();
		this.comments = comments;
		this.context = context;
	}

	public int getCount() {
		return comments.size();
	}

	public Object getItem(int position) {
		return comments.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.sub_comment_item, null);
			holder = new ViewHolder();
			holder.content  = (TextView)convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// connectText sits between the two names, and its length shifts every span that comes
		// after the author name.
		String connectText = "回复:";
		final CommentModel model = comments.get(position);
		// Worked example: author "Ann" (3 chars), connectText (3), referUname "Bo" (2) and content
		// "hi" (2) give 10 chars; fromClick covers 0–3, toClick 6–8 and commentClick 8–10.
		final String fullStringText  = model.getAuthorName()+connectText+model.getReferUname()+model.getContent();
		SpannableString fullString = new SpannableString(fullStringText);
	        
        ClickableSpan fromClick = new ClickableSpan() {  
	         @Override  
	         public void onClick(View widget) {  
	        	 Intent intent = new Intent(context,UserCenter.class);
				 intent.putExtra("uid", model.getAuthorId());
				 context.startActivity(intent);
	         }
	         // Overriding updateDrawState without calling the base method drops both the underline
	         // and the default link colour, so the colour comes from the ForegroundColorSpans set
	         // below.
	         @Override
	         public void updateDrawState(TextPaint ds) {
	         ds.setUnderlineText(false);
	         }
	     };
        ClickableSpan toClick = new ClickableSpan() {  
	         @Override  
	         public void onClick(View widget) {  
	        	 Intent intent = new Intent(context,UserCenter.class);
				 intent.putExtra("uid", model.getReferUid());
				 context.startActivity(intent);
	         }
	         @Override  
	         public void updateDrawState(TextPaint ds) {  
	             ds.setUnderlineText(false);  
	         }	         
	    };  
	    // Tapping the content opens a reply to this sub-comment's author through the listener.
	    ClickableSpan commentClick = new ClickableSpan() {  
	         @Override  
	         public void onClick(View widget) {  
	           listener.commentSub(model.getAuthorId(),model.getBranch(),model.getAuthorName());
	         }  
	         @Override  
	         public void updateDrawState(TextPaint ds) {  
	             ds.setUnderlineText(false);  
	         }	         
	    };
	    
	     // Both name ranges get a click span and the same blue ForegroundColorSpan; a flags value
	     // of 0 is passed to setSpan.
	     fullString.setSpan(fromClick, 0, model.getAuthorName().length(),0);  
	     fullString.setSpan(toClick, model.getAuthorName().length()+connectText.length(), model.getAuthorName().length()+connectText.length()+model.getReferUname().length(),0);  
	     fullString.setSpan(new ForegroundColorSpan(Color.parseColor("#28bbff")), 0, model.getAuthorName().length(), 0);
	     fullString.setSpan(new ForegroundColorSpan(Color.parseColor("#28bbff")), model.getAuthorName().length()+connectText.length(), model.getAuthorName().length()+connectText.length()+model.getReferUname().length(),0);
	     fullString.setSpan(commentClick, model.getAuthorName().length()+connectText.length()+model.getReferUname().length(), fullStringText.length(),0);
	    
	    // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
	    holder.content.setMovementMethod(LinkMovementMethod.getInstance());
	    holder.content.setText(fullString);
		return convertView;
	}

	/**
	 * Only content is assigned in getView.
	 */
	class ViewHolder{
		TextView fromUserName;
		TextView toUserName;
		TextView content;
		
	}
	public BBSCommentAdapter.CommentSubListener getListener() {
		return listener;
	}

	public void setListener(BBSCommentAdapter.CommentSubListener listener) {
		this.listener = listener;
	}


}
