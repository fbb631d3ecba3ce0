package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * "Activity created" page after FoundActivity: the same page as CreateGroupSuccessActivity, showing
 * "found_name". Leaving it by its buttons also has the activity list reload
 * ("huodongaction.refreshFriend", received by ActivitiesFragment). No share address exists for an
 * activity, so the share row is hidden.
 */
public class FoundActivitySuccessActivity extends CreateGroupSuccessActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("groupname", getIntent().getStringExtra("found_name"));
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.found_success_tip)).setText("恭喜，活动创建成功！");
		findViewById(R.id.found_success_share).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		sendBroadcast(new Intent("huodongaction.refreshFriend"));
		super.onClick(v);
	}
}
