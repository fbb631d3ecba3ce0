package com.ixmeto.xixiaoqu;

/**
 * The post detail opened from a comment notice: the post is the one in MessageReceiver.pid.
 */
public class BBSDetailForPushActivity extends BBSDetailActivity {

	@Override
	protected String readPid() {
		return MessageReceiver.pid;
	}
}
