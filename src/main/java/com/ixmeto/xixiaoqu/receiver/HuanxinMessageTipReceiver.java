/*
 * A BroadcastReceiver that carries a RelativeLayout and a XixiaoquFragment. Each is stored and
 * returned exactly as given through its setter and getter pair by the code that creates the
 * receiver.
 */
package com.ixmeto.xixiaoqu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.ixmeto.xixiaoqu.fragment.huodong.XixiaoquFragment;

public class HuanxinMessageTipReceiver extends BroadcastReceiver
{
	/**
	 * Held only as a reference for other code; this class itself never reads it.
	 */
	private RelativeLayout layout;
	private XixiaoquFragment fragment;

	@Override
	public void onReceive(Context context, Intent intent)
	{

	}

	public RelativeLayout getLayout()
	{
		return layout;
	}

	public void setLayout(RelativeLayout layout)
	{
		this.layout = layout;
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
