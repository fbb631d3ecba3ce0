/*
 * Callback fired when the content of a list item at a given position is clicked.
 */
package com.ixmeto.xixiaoqu.listener;

import android.view.View;

public interface XixiaoquItemContentClickListener {
	public void contentClick(View view,int position);
}
