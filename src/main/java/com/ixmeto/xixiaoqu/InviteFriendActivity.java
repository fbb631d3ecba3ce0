/*
 * Shows the invite-friend layout; its only behaviour is that the top image closes the screen.
 */
package com.ixmeto.xixiaoqu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class InviteFriendActivity extends BaseActivity {
	private ImageView Invite_top_head;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friendy);
		Invite_top_head = (ImageView) findViewById(R.id.Invite_top_head);
		
		// Calling finish returns the user to the screen that opened this one.
		Invite_top_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
