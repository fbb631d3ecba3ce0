/*
 * Walks the launch path from the launcher intent through the start screen and the guide to the
 * main screen. It then checks that the activities tab lists an activity created on the server for
 * the user's school.
 */
package com.ixmeto.xixiaoqu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

/** From the launcher to the main screen, whose activities tab lists what the server holds. */
public class StartJobTest extends AppTestBase {

	@Test
	public void launcherLeadsThroughTheGuideToTheActivitiesOfTheSchool() throws Exception {
		String uid = newUser("13900000001", "小东");
		// The activity is created for school "3", the school the list is expected to show.
		api("activity", "create_activity", "uid", uid, "scid", "3", "title", "迎新晚会", "cid", "4");

		// Opens the start screen with the real launcher intent for the package.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ixmeto.xixiaoqu");
		Activity start = open(StartUpViewActivity.class, launch);
		Activity guide = follow(start);
		assertEquals(AppGuidePager.class, guide.getClass());
		guide.findViewById(R.id.guide_start).performClick();
		Activity main = follow(guide);
		assertEquals(MainActivity.class, main.getClass());
		ListView list = (ListView) main.findViewById(R.id.allactivitylist);
		waitUntil("the activities list", () -> texts(list).contains("迎新晚会"));
		// Prints every text in the main window, so a run shows what the screen held.
		System.out.println(texts(main.getWindow().getDecorView()));
	}
}
