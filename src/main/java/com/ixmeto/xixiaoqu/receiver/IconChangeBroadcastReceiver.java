/*
 * On each broadcast, asks the held XixiaoquFragment to refresh the held ImageView through
 * updateIcon, ignoring the intent's contents.
 */
package com.ixmeto.xixiaoqu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.ixmeto.xixiaoqu.fragment.huodong.XixiaoquFragment;

public class IconChangeBroadcastReceiver extends BroadcastReceiver
{
	private XixiaoquFragment fragment;
	private ImageView updatedView;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// setFragment must run before the receiver gets a broadcast, or this call throws
		// NullPointerException. updatedView is passed on as it stands, even when null.
		fragment.updateIcon(updatedView);
	}

	public ImageView getUpdatedView()
	{
		return updatedView;
	}

	public void setUpdatedView(ImageView updatedView)
	{
		this.updatedView = updatedView;
	}

	public XixiaoquFragment getFragment()
	{
		return fragment;
	}

	public void setFragment(XixiaoquFragment fragment)
	{
		this.fragment = fragment;
	}

}
