package com.ixmeto.xixiaoqu;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start: runs the app as Android would, under Robolectric as its host, against the backend replacement on
 * loopback. It launches the manifest's launcher entry, follows the screens it opens (the first-run guide, then the
 * main screen and its four tabs; on a second run straight to the main screen) and, for each screen, prints its
 * class and visible texts and writes a PNG of it under target/screens/. Run it with `mvn test -Dtest=AppStart`;
 * its name keeps it out of the plain test run, which StartJobTest covers.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	private int shot;

	@Test
	public void start() throws Exception {
		// What others already put on the server: a user of 苏州大学 (scid 3) with a group, an activity and a post.
		String uid = new JSONObject(api("user", "register", "username", "13900000009", "password", "start"))
				.getString("uid");
		api("user", "update_profile", "uid", uid, "nickname", "小西", "scid", "3", "sname", "苏州大学");
		api("group", "creategroup", "uid", uid, "sid", "3", "groupname", "摄影社", "category", "6", "kouhao", "用镜头看校园");
		api("activity", "create_activity", "uid", uid, "scid", "3", "title", "迎新晚会", "cid", "3",
				"place", "东区礼堂", "starttime", "2026-12-24 19:00");
		api("bbs", "create_subject", "uid", uid, "scid", "3", "ptid", "5", "content", "周末有人一起去图书馆吗？");

		Activity start = launch();
		Activity guide = follow(start);
		show(guide);
		guide.findViewById(R.id.guide_start).performClick();
		Activity main = follow(guide);
		tabs(main);

		System.out.println("== second run");
		tabs(follow(launch()));
	}

	private Activity launch() throws Exception {
		android.content.Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent()
				.getClassName());
		Activity a = open(cls, intent);
		show(a);
		return a;
	}

	private void tabs(final Activity main) throws Exception {
		waitUntil("the activities", () -> texts(main.findViewById(R.id.allactivitylist)).contains("迎新晚会"));
		show(main);
		main.findViewById(R.id.shetuan).performClick();
		waitUntil("the groups", () -> texts(main.getWindow().getDecorView()).contains("摄影社"));
		show(main);
		main.findViewById(R.id.bbs).performClick();
		waitUntil("the posts", () -> texts(main.findViewById(R.id.bbs_list_view)).contains("图书馆"));
		show(main);
		main.findViewById(R.id.personal).performClick();
		Activity login = follow(main);
		show(login);
		main.findViewById(R.id.huodong).performClick();
		waitUntil("the activities", () -> texts(main.findViewById(R.id.allactivitylist)).contains("迎新晚会"));
	}

	/** Prints the screen's class and texts, and draws it into target/screens/NN-Class.png. */
	private void show(Activity a) throws Exception {
		// lets list animations and image loads finish before the picture is taken
		long end = System.currentTimeMillis() + 1500;
		waitUntil("a moment", () -> System.currentTimeMillis() > end);
		View root = a.getWindow().getDecorView();
		System.out.println("== " + a.getClass().getName());
		System.out.println(texts(root));
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(f);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
