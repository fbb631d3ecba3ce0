/*
 * Callback for a vote click on a list item, passing the poll's adapter and a type string.
 */
package com.ixmeto.xixiaoqu.listener;

import android.view.View;

import com.ixmeto.xixiaoqu.adapter.PollAdapter;

public interface XixiaoquVoteClickListener {
	public void voteClick(View view,int position,PollAdapter pollAdapter,String type);
}
