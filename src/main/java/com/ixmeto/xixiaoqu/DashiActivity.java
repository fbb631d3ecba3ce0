/*
 * Forwards straight to UserCenter with the signed-in user's stored uid, then finishes itself, so
 * Back from that page skips this empty screen.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;

import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

/**
 * 达士：当前用户自己的主页（别人看到的资料、帖子、活动和社团），由UserCenter展示
 */
public class DashiActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, UserCenter.class);
		intent.putExtra("uid", SharedPreferencesTools.getInstance(this).getValue("uid"));
		startActivity(intent);
		finish();
	}
}
