package com.ixmeto.xixiaoqu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

/**
 * Base of the app's tests: the backend replacement runs on loopback and the JVM's proxy points at it, so the
 * app's own calls to its placeholder hosts reach it unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static Backend backend;

	/** A 1×1 PNG, base64: a picture the server can store. */
	protected static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.startForApp();
	}

	/** Each test is a fresh process of the app: its process-wide preference singleton starts empty. */
	@Before
	public void freshProcess() throws Exception {
		java.lang.reflect.Field tool = com.ixmeto.xixiaoqu.utils.SharedPreferencesTools.class
				.getDeclaredField("ixmetoSharedTool");
		tool.setAccessible(true);
		tool.set(null, null);
	}

	/** Runs the main looper (with its delayed tasks) while worker threads answer, until cond holds. */
	public static void waitUntil(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** A fresh small JPEG in the app's cache, as the image picker hands back. */
	public static String imageFile() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getPath();
	}

	/** Creates, starts and resumes an activity of the app from the given intent. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	/** Waits until from starts a screen, then opens that screen as Android would. */
	public static Activity follow(Activity from) throws Exception {
		waitUntil(from.getClass().getSimpleName() + " to start a screen",
				() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return open(cls, next);
	}

	/** Every visible text on a screen, in layout order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** The texts of every row of a list, drawn by its adapter (rows off screen included), one row a line. */
	public static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			sb.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		return sb.toString();
	}

	/** Taps the 加载更多 footer under a list's rows, as scrolling to its end does. */
	public static void loadMore(ListView list) {
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
	}

	/** Lets the callee's result reach the screen that started it, as Android does when the callee finishes. */
	public static void returnResult(Activity caller, Activity callee) {
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/** The view of the page's fragment of class cls. */
	public static View pageOf(Activity page, Class<? extends Fragment> cls) {
		for (Fragment f : ((FragmentActivity) page).getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return f.getView();
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/**
	 * A user of 苏州大学 (scid 3) with a nickname, registered on the server as another device would do it; returns
	 * the uid.
	 */
	public static String newUser(String mobile, String nickname) throws Exception {
		String uid = new org.json.JSONObject(api("user", "register", "username", mobile, "password", "pw"))
				.getString("uid");
		api("user", "update_profile", "uid", uid, "nickname", nickname, "scid", "3", "sname", "苏州大学");
		return uid;
	}

	/**
	 * Signs a user of newUser in on this device through the login screen; returns the uid. The main screen the
	 * login opens is taken off the queue of started screens, so follow() sees the next one.
	 */
	public static String signIn(String mobile, String nickname) throws Exception {
		String uid = newUser(mobile, nickname);
		Activity login = open(LoginMainActivity.class, new Intent());
		((android.widget.EditText) login.findViewById(R.id.login_username)).setText(mobile);
		((android.widget.EditText) login.findViewById(R.id.password)).setText("pw");
		login.findViewById(R.id.login_button).performClick();
		waitUntil("the login", () -> uid.equals(com.ixmeto.xixiaoqu.utils.SharedPreferencesTools
				.getInstance(login).getValue("uid")));
		waitUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		while (shadowOf(login).getNextStartedActivity() != null)
			;
		return uid;
	}

	/**
	 * Calls the backend directly, as another user's device would: svc is the service name (user, group, activity,
	 * bbs, ...), then key/value pairs. Returns the body.
	 */
	public static String api(String svc, String action, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		URL url = new URL("http://127.0.0.1:" + backend.port() + "/service/v22/app" + svc + "service.php?action="
				+ action);
		HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toString("UTF-8");
	}
}
