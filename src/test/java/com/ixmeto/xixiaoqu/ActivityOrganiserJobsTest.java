/*
 * Drives the app's screens under Robolectric against the loopback backend from AppTestBase,
 * covering creating an activity, an organiser's management tools, the sponsor list and the
 * activity and group photo albums. Each test makes users with mobile() and signIn or newUser,
 * prepares other users' data straight through api, then clicks through screens with open and
 * follow. It checks what the screens show and also reads the stored result back from the server.
 * The shared helpers fill the creation form through its popups and dialogs, wait for tags to load,
 * and open a photo's viewer to inspect its delete button.
 */
package com.ixmeto.xixiaoqu;

import static com.ixmeto.xixiaoqu.ActivityJobsTest.clickRow;
import static com.ixmeto.xixiaoqu.ActivityJobsTest.create;
import static com.ixmeto.xixiaoqu.ActivityJobsTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.ixmeto.xixiaoqu.entity.Tags;
import com.ixmeto.xixiaoqu.myactivity.fragment.MyActivitySponsorFragment;
import com.ixmeto.xixiaoqu.utils.RollViewPager;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Creating an activity, the organiser's tools, sponsors, photo albums. */
public class ActivityOrganiserJobsTest extends AppTestBase {

	/**
	 * Counter behind mobile(); it is static, so it keeps counting across the tests of the class
	 * while the class stays loaded.
	 */
	private static int seq;

	private static String mobile() {
		// Pre-increments and then zero-pads to six digits, so the first call gives 13721000001 and
		// the tenth gives 13721000010; within one run no two users share a mobile.
		return String.format("13721%06d", ++seq);
	}

	/**
	 * Reads the server's stored record of an activity, which the tests compare with what the
	 * screens sent.
	 */
	private static JSONObject activity(String aid) throws Exception {
		return new JSONObject(api("activity", "fetch_activity_byaid", "aid", aid));
	}

	/**
	 * Builds every row through the adapter, so rows off screen are searched too, and clicks the
	 * first row whose texts contain text, passing its position as the id. Throws AssertionError
	 * when no row matches.
	 */
	private static void choose(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}

	/**
	 * Robolectric records the last PopupWindow shown, so this must be read right after the click
	 * that opens the wanted popup.
	 */
	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Fills the creation form (time, head-count, organiser as offered) and sends it. */
	private static void fillAndSend(Activity found, String title, boolean chooseOrganiser) throws Exception {
		((EditText) found.findViewById(R.id.edittext_name)).setText(title);
		// The time popup's finish button accepts whatever value the picker starts with.
		found.findViewById(R.id.choose_time).performClick();
		latestPopup().getContentView().findViewById(R.id.finish).performClick();
		((EditText) found.findViewById(R.id.found_place)).setText("独墅湖");
		// The head-count popup's finish leads to a dialog, so the latest dialog is fetched only
		// after that click.
		found.findViewById(R.id.choose_renshu).performClick();
		latestPopup().getContentView().findViewById(R.id.finish).performClick();
		Dialog count = ShadowDialog.getLatestDialog();
		((EditText) count.findViewById(R.id.renshu)).setText("30");
		count.findViewById(R.id.renshu_button).performClick();
		if (chooseOrganiser) {
			// The organisation popup lists FoundActivity.listorg, which fills from the server in
			// the background, so clicking before it is non-empty would show nothing to choose.
			waitUntil("my organisations", () -> FoundActivity.listorg != null && !FoundActivity.listorg.isEmpty());
			found.findViewById(R.id.choose_organization).performClick();
			latestPopup().getContentView().findViewById(R.id.finish).performClick();
		}
		((EditText) found.findViewById(R.id.found_introduce)).setText("一起去湖边走走");
		// Only sends the form; callers then either follow the success screen or read the refusal
		// toast.
		found.findViewById(R.id.found_top_right).performClick();
	}

	private static GridView tagGrid(Activity found) throws Exception {
		GridView tags = (GridView) found.findViewById(R.id.grid_creathuodong_alltag);
		// A child count above one is taken as the point where the loaded tags are in the grid; the
		// last cell opens the add-tag dialog, as the group test uses.
		waitUntil("the tags", () -> tags.getChildCount() > 1);
		return tags;
	}

	@Test
	public void createAnActivityFromThePlusButton() throws Exception {
		// signIn removes the main screen the login started from the queue, so follow(main) below
		// sees only screens started from main.
		String uid = signIn(mobile(), "创建者");
		Activity main = open(MainActivity.class, new Intent());
		// Pressing create before the tab's first load finishes is avoided by waiting for the
		// progress bar to be gone.
		waitUntil("the tab's first load", () -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		main.findViewById(R.id.create).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.createact_layout).performClick();
		Activity style = follow(main);
		style.findViewById(R.id.huodong_yule).performClick();
		Activity found = follow(style);
		assertEquals(FoundActivity.class, found.getClass());
		// A true visible rect means the name field is actually on screen, not just inflated.
		assertTrue(found.findViewById(R.id.edittext_name).getGlobalVisibleRect(new Rect()));
		assertTrue(style.isFinishing());
		GridView tags = tagGrid(found);
		clickRow(tags, rowOf(tags, "户外"));
		// nanoTime % 100000 keeps titles apart on the shared backend, e.g. 123456789 gives the
		// suffix 56789.
		String title = "湖边野餐" + System.nanoTime() % 100000;
		fillAndSend(found, title, true);

		Activity done = follow(found);
		assertEquals(FoundActivitySuccessActivity.class, done.getClass());
		assertTrue(texts(done.getWindow().getDecorView()).contains(title));
		// The success screen carries the new activity's id as the createdAid extra, which is how
		// the server record is found.
		JSONObject a = activity(done.getIntent().getStringExtra("createdAid"));
		assertEquals(title, a.getString("title"));
		assertEquals(uid, a.getString("uid"));
		// The style button clicked earlier is expected to store cid 4.
		assertEquals("4", a.getString("cid"));
		assertEquals("独墅湖", a.getString("place"));
		assertEquals("30", a.getString("joinnum"));
		assertEquals("户外", a.getJSONArray("tags").getJSONObject(0).getString("tagname"));
		done.findViewById(R.id.found_success_finish).performClick();
		// After the success screen closes, the main tab's list is expected to pick up the new
		// title.
		waitUntil("the new activity in the tab", () -> texts(main.findViewById(R.id.allactivitylist)).contains(title));
	}

	@Test
	public void theFormRefusesMissingFieldsAndAnUnchosenOrganiser() throws Exception {
		signIn(mobile(), "粗心者");
		Intent plus = new Intent();
		// Opens the form directly with tag "0" and no group, so an organisation must be picked by
		// hand.
		plus.putExtra("creat_act_tag", "0");
		plus.putExtra("cid", "8");
		Activity found = open(FoundActivity.class, plus);
		// Sending an empty form must stop at the first check, the empty name.
		found.findViewById(R.id.found_top_right).performClick();
		assertEquals("活动名不能为空！", ShadowToast.getTextOfLatestToast());
		String title = "无组织讲座" + System.nanoTime() % 100000;
		// Everything is filled except the organisation, so the refusal must come from that check
		// alone.
		fillAndSend(found, title, false);
		assertEquals("请选择组织！", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(found).peekNextStartedActivity() == null);
		// Searching the server by the title in scid 3 must return an empty array, proving nothing
		// was stored.
		assertTrue(new JSONArray(api("activity", "fetch_activities", "scid", "3", "aname", title)).length() == 0);
	}

	@Test
	public void publishingFromAGroupMakesItTheGroupsActivityWithANewTag() throws Exception {
		String uid = signIn(mobile(), "社团干事");
		String group = "登山社" + System.nanoTime() % 100000;
		String fid = new JSONObject(api("group", "creategroup", "uid", uid, "groupname", group, "category", "3"))
				.getString("fid");
		Intent publish = new Intent();
		// Tag "1" with groupName and fid presets the organiser to the group, which is why
		// fillAndSend later skips the organisation popup.
		publish.putExtra("creat_act_tag", "1");
		publish.putExtra("groupName", group);
		publish.putExtra("fid", fid);
		publish.putExtra("sid", "3");
		Activity style = open(HuodongStyleActivity.class, publish);
		style.findViewById(R.id.huodong_yundong).performClick();
		Activity found = follow(style);
		assertEquals(group, ((TextView) found.findViewById(R.id.organization_text)).getText().toString());
		GridView tags = tagGrid(found);
		// The last cell of the tag grid opens the dialog for adding a tag of one's own.
		clickRow(tags, tags.getCount() - 1);
		Dialog add = ShadowDialog.getLatestDialog();
		String tag = "夜爬" + System.nanoTime() % 1000;
		((EditText) add.findViewById(R.id.tag_edit)).setText(tag);
		add.findViewById(R.id.tag_add_button).performClick();
		// The first gallery cell starts the image picker; its intent is then answered with
		// receiveResult as the picker would, handing back one JPEG path.
		clickRow((GridView) found.findViewById(R.id.gallery_view), 0);
		Intent pick = shadowOf(found).getNextStartedActivity();
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(imageFile());
		shadowOf(found).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));
		fillAndSend(found, "周末登山", false);

		Activity done = follow(found);
		JSONObject a = activity(done.getIntent().getStringExtra("createdAid"));
		assertEquals(fid, a.getString("fid"));
		assertEquals(group, a.getString("name"));
		// The style button used here is expected to store cid 10.
		assertEquals("10", a.getString("cid"));
		assertEquals(tag, a.getJSONArray("tags").getJSONObject(0).getString("tagname"));
		// The one picked image must be stored in the new activity's gallery.
		assertEquals(1, new JSONObject(api("activity", "get_galleries", "aid", a.getString("aid")))
				.getInt("gallery_count"));
	}

	@Test
	public void manageMyActivitySignUpsPairingAndEdit() throws Exception {
		String uid = signIn(mobile(), "管理者");
		// Tag id 3 is expected to show as the selected tag checked on the edit form further down.
		String aid = create(uid, "title", "编程马拉松", "cid", "6", "place", "理工楼", "joinnum", "20", "tagids", "3");
		String fan = newUser(mobile(), "参赛者");
		// The sign-up is made straight on the server, as the other user's device would.
		api("activity", "apply_activity", "uid", fan, "aid", aid, "realname", "张参赛", "mobile", "13700000000");
		Intent mine = new Intent();
		mine.putExtra("uid", uid);
		Activity page = open(UserActivityPageActivity.class, mine);
		ListView organised = (ListView) pageOf(page, MyActivitySponsorFragment.class)
				.findViewById(R.id.joinactivitylist);
		waitUntil("my activity", () -> texts(organised).contains("编程马拉松"));
		clickRow(organised, rowOf(organised, "编程马拉松"));
		Activity manage = follow(page);
		assertEquals(ActivityManagement.class, manage.getClass());

		manage.findViewById(R.id.apply_activity).performClick();
		Activity applies = follow(manage);
		waitUntil("the sign-ups", () -> texts(applies.findViewById(R.id.baominglistview)).contains("张参赛")
				&& texts(applies.getWindow().getDecorView()).contains("编程马拉松"));
		String head = texts(applies.getWindow().getDecorView());
		// texts() joins texts with " | ", so the header reads joined 1 of limit 20 with 1 sign-up.
		assertTrue(head, head.contains("已参加 | 1 | / 上限 | 20 | 报名 | 1 | "));

		manage.findViewById(R.id.matchsetting).performClick();
		// Pairing must be on both on the server and in the static selectedActivity the management
		// screen updates.
		waitUntil("pairing on", () -> "1".equals(activity(aid).getString("matchflag"))
				&& MyActivitySponsorFragment.selectedActivity.getMatchFlag() == 1);

		manage.findViewById(R.id.edit_activity).performClick();
		Activity edit = follow(manage);
		assertEquals(EditHuodongActivity.class, edit.getClass());
		EditText place = (EditText) edit.findViewById(R.id.found_place);
		waitUntil("the form", () -> "理工楼".equals(place.getText().toString()));
		// The view pager's first child is a RollViewPager; a non-null bitmap in its current image
		// shows the cover loaded.
		ImageView cover = ((RollViewPager) ((ViewGroup) edit.findViewById(R.id.viewpager)).getChildAt(0))
				.getCurrentImageView();
		assertTrue(((BitmapDrawable) cover.getDrawable()).getBitmap() != null);
		GridView tags = tagGrid(edit);
		assertTrue(((Tags) tags.getAdapter().getItem(rowOf(tags, "音乐"))).isSelected());
		place.setText("图书馆");
		edit.findViewById(R.id.found_top_right).performClick();
		// Saving finishes the edit screen, so waiting on that makes the server read below see the
		// update.
		waitUntil("the saved edit", () -> edit.isFinishing());
		JSONObject a = activity(aid);
		assertEquals("图书馆", a.getString("place"));
		// Only the place was changed, so the title must come back as created.
		assertEquals("编程马拉松", a.getString("title"));
	}

	@Test
	public void aGroupAdminManagesTheGroupsActivitiesFromItsList() throws Exception {
		// Reaching the management screen from a group's list must work even when the static
		// selection from the personal page was never set.
		MyActivitySponsorFragment.selectedActivity = null; // a process where "my activities" was never opened
		String uid = signIn(mobile(), "社长管理");
		String group = "围棋社" + System.nanoTime() % 100000;
		String fid = new JSONObject(api("group", "creategroup", "uid", uid, "groupname", group, "category", "3"))
				.getString("fid");
		String aid = create(uid, "title", "围棋联赛", "cid", "6", "fid", fid);
		Intent intent = new Intent();
		intent.putExtra("fid", fid);
		// The icon extra is given as the fid followed by .png.
		intent.putExtra("icon", fid + ".png");
		intent.putExtra("title", group);
		Activity list = open(HuodongManageActivity.class, intent);
		ListView rows = (ListView) list.findViewById(R.id.huodong_manage_VIP);
		waitUntil("the group's activities", () -> texts(rows).contains("围棋联赛"));
		clickRow(rows, rowOf(rows, "围棋联赛"));
		Activity manage = follow(list);
		assertEquals(ActivityManagement.class, manage.getClass());
		// Clicking twice checks both directions: the first turns pairing on, the second turns it
		// off again on the server.
		manage.findViewById(R.id.matchsetting).performClick();
		waitUntil("pairing on", () -> "1".equals(activity(aid).getString("matchflag"))
				&& ((ActivityManagement) manage).matchFlag == 1);
		manage.findViewById(R.id.matchsetting).performClick();
		waitUntil("pairing off", () -> "0".equals(activity(aid).getString("matchflag")));
	}

	@Test
	public void browseSponsorsFromTheBannerAndCallOne() throws Exception {
		signIn(mobile(), "找赞助");
		Activity main = open(MainActivity.class, new Intent());
		// The banner on the main screen is the way into the sponsor list.
		main.findViewById(R.id.activitybanner).performClick();
		Activity sponsors = follow(main);
		assertEquals(SponsorActivity.class, sponsors.getClass());
		ListView list = (ListView) sponsors.findViewById(R.id.sponsors);
		waitUntil("the sponsors", () -> texts(list).contains("东吴书店") && texts(list).contains("金陵英语"));
		clickRow(list, rowOf(list, "东吴书店"));
		Activity detail = follow(sponsors);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("陈老师"));
		detail.findViewById(R.id.phone).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// The phone button starts a call intent rather than a dialer, with the sponsor's number as
		// a tel URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0512-00000001", call.getDataString());
	}

	@Test
	public void sponsorFiltersByCityOrTypeOneAtATime() throws Exception {
		// No sign-in is made; the sponsor list is expected to load without a logged-in user.
		Activity sponsors = open(SponsorActivity.class, new Intent());
		ListView list = (ListView) sponsors.findViewById(R.id.sponsors);
		waitUntil("the sponsors", () -> texts(list).contains("金陵英语"));
		sponsors.findViewById(R.id.cityStyle).performClick();
		choose((ListView) latestPopup().getContentView().findViewById(R.id.contentListView), "南京");
		// Picking the city must drop sponsors of other cities from the list.
		waitUntil("the Nanjing sponsors", () -> texts(list).contains("金陵英语") && !texts(list).contains("东吴书店"));
		sponsors.findViewById(R.id.departmentStyle).performClick();
		choose((ListView) latestPopup().getContentView().findViewById(R.id.contentListView), "餐饮");
		// Picking a type afterwards replaces the city filter instead of adding to it, so sponsors
		// of every city of that type show.
		waitUntil("the restaurants of every city", () -> texts(list).contains("小桥面馆")
				&& !texts(list).contains("金陵英语"));
		// The city label falls back to its placeholder once the type filter takes over.
		assertEquals("选择城市", ((TextView) sponsors.findViewById(R.id.city_name)).getText().toString());
		// the Nanjing page was short, yet the restaurants chosen after it still load their next page
		waitUntil("a full page of restaurants", () -> rows(list).contains("快餐店9"));
		// Taps the footer row, as scrolling to the list's end would, to request the next page of
		// the type filter.
		loadMore(list);
		waitUntil("the next page", () -> rows(list).contains("快餐店10"));
	}

	/**
	 * Builds the image_data body the upload actions take: a JSON array holding one object with a
	 * short base64 decodeData value.
	 */
	private static String photo() throws Exception {
		JSONArray a = new JSONArray();
		a.put(new JSONObject().put("decodeData", "AAEC"));
		return a.toString();
	}

	@Test
	public void uploadAPhotoToAnActivityAlbumThenDeleteIt() throws Exception {
		String founder = newUser(mobile(), "相册主");
		String aid = create(founder, "title", "毕业晚会", "cid", "3");
		String uid = signIn(mobile(), "摄影师");
		Intent intent = new Intent();
		intent.putExtra("uid", uid);
		intent.putExtra("aid", aid);
		intent.putExtra("fid", "0");
		intent.putExtra("founderId", founder);
		// The controller is kept so the album can be paused and resumed later, which makes it
		// reload its photos.
		ActivityController<ActivityPhotoV2Activity> album = Robolectric.buildActivity(ActivityPhotoV2Activity.class,
				intent).setup();
		album.get().findViewById(R.id.addphoto_bar).performClick();
		Activity upload = follow(album.get());
		assertEquals(UploadImageDisplayActivity.class, upload.getClass());
		GridView grid = (GridView) upload.findViewById(R.id.gallery_view);
		clickRow(grid, 0);
		Intent pick = shadowOf(upload).getNextStartedActivity();
		// Tapping the first grid cell must start the multi-image picker.
		assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(imageFile());
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));
		((TextView) upload.findViewById(R.id.imageTitle)).setText("全家福");
		upload.findViewById(R.id.publish).performClick();
		waitUntil("the upload", () -> upload.isFinishing());

		// Without the pause and resume the album would not reload and the new photo would not
		// appear.
		album.pause().resume();
		MultiColumnListView photos = (MultiColumnListView) album.get().findViewById(R.id.list);
		waitUntil("the photo", () -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
		photos.performItemClick(null, 0, 0);
		Activity viewer = follow(album.get());
		// The viewer shows the photo's title and the uploader's nickname, separated by two spaces.
		assertTrue(texts(viewer.getWindow().getDecorView()).contains("全家福  摄影师"));
		viewer.findViewById(R.id.gallery_url_delete).performClick();
		// Deleting needs a confirmation in a dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_exit).performClick();
		waitUntil("the deletion", () -> viewer.isFinishing());
		// After deletion, the server must hold no picture for the activity.
		assertEquals(0, new JSONObject(api("activity", "get_galleries", "aid", aid)).getInt("gallery_count"));
	}

	@Test
	public void aPhotoDeletedFromTheGridIsNotUploaded() throws Exception {
		String founder = newUser(mobile(), "运动会主");
		String aid = create(founder, "title", "校运动会", "cid", "3");
		String uid = signIn(mobile(), "跑道摄影");
		Intent intent = new Intent().putExtra("uid", uid).putExtra("aid", aid).putExtra("fid", "0")
				.putExtra("founderId", founder);
		Activity album = open(ActivityPhotoV2Activity.class, intent);
		album.findViewById(R.id.addphoto_bar).performClick();
		Activity upload = follow(album);
		GridView grid = (GridView) upload.findViewById(R.id.gallery_view);
		clickRow(grid, 0);
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(imageFile());
		chosen.add(imageFile());
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));
		// Removes the first of the two picked photos through its own delete icon in the grid.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.deleteIcon).performClick();
		// The grid is expected to hold two cells after removing one of the two picks.
		assertEquals(2, grid.getAdapter().getCount());
		upload.findViewById(R.id.publish).performClick();
		waitUntil("the upload", () -> upload.isFinishing());
		// Only the photo still in the grid may be uploaded, so the server holds exactly one.
		assertEquals(1, new JSONObject(api("activity", "get_galleries", "aid", aid)).getInt("gallery_count"));
	}

	@Test
	public void aPhotoUploadedToAGroupAlbumWithoutATitleIsNamedForTheGroup() throws Exception {
		String uid = signIn(mobile(), "社团摄影");
		String fid = new JSONObject(api("group", "creategroup", "uid", uid, "groupname",
				"摄影协会" + System.nanoTime() % 100000, "category", "6")).getString("fid");
		// The level extra is given as 9 for the group album here.
		Intent intent = new Intent().putExtra("uid", uid).putExtra("fid", fid).putExtra("level", "9");
		ActivityController<GroupPhototV2Activity> album = Robolectric.buildActivity(GroupPhototV2Activity.class,
				intent).setup();
		album.get().findViewById(R.id.addphoto_bar).performClick();
		Activity upload = follow(album.get());
		clickRow((GridView) upload.findViewById(R.id.gallery_view), 0);
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(imageFile());
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));
		// Published without a title, so the viewer should show a default title for group photos.
		upload.findViewById(R.id.publish).performClick();
		waitUntil("the upload", () -> upload.isFinishing());
		album.pause().resume();
		MultiColumnListView photos = (MultiColumnListView) album.get().findViewById(R.id.list);
		waitUntil("the photo", () -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
		photos.performItemClick(null, 0, 0);
		String shown = texts(follow(album.get()).getWindow().getDecorView());
		assertTrue(shown, shown.contains("社团照片  社团摄影"));
	}

	/**
	 * Opens the album of the given kind, waits for at least one photo, opens the first in the
	 * viewer and returns the viewer's delete button for the caller to check.
	 */
	private static View deleteButtonFor(Intent albumIntent, boolean activityAlbum) throws Exception {
		Class<? extends Activity> cls = activityAlbum ? ActivityPhotoV2Activity.class : GroupPhototV2Activity.class;
		Activity album = open(cls, albumIntent);
		MultiColumnListView photos = (MultiColumnListView) album.findViewById(R.id.list);
		waitUntil("the photo", () -> photos.getAdapter() != null && photos.getAdapter().getCount() > 0);
		photos.performItemClick(null, 0, 0);
		return follow(album).findViewById(R.id.gallery_url_delete);
	}

	/** Logs an existing user in on this device through the login screen. */
	private static void signInExisting(String mobile, String uid) throws Exception {
		// Unlike signIn, the user is not registered again and the started main screen is left in
		// the login's queue.
		Activity login = open(LoginMainActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_username)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText("pw");
		login.findViewById(R.id.login_button).performClick();
		// The login counts as done once the preferences singleton holds this uid.
		waitUntil("the login", () -> uid.equals(com.ixmeto.xixiaoqu.utils.SharedPreferencesTools
				.getInstance(login).getValue("uid")));
	}

	@Test
	public void onlyTheUploaderTheFounderOrAGroupManagerMayDeleteAPhoto() throws Exception {
		String founderMobile = mobile();
		String founder = newUser(founderMobile, "晚会主");
		String aid = create(founder, "title", "迎新晚会", "cid", "3");
		String uploader = newUser(mobile(), "上传者");
		// Both photos are uploaded straight on the server by a third user, so the person viewing
		// them is neither uploader nor founder.
		api("activity", "upload_gallery_image", "uid", uploader, "aid", aid, "image_data", photo());
		String fid = new JSONObject(api("group", "creategroup", "uid", founder, "groupname",
				"合唱团" + System.nanoTime() % 100000, "category", "6")).getString("fid");
		api("group", "upload_gallery_image", "uid", uploader, "fid", fid, "image_data", photo());

		String viewer = signIn(mobile(), "旁观者");
		Intent act = new Intent().putExtra("uid", viewer).putExtra("aid", aid).putExtra("fid", "0")
				.putExtra("founderId", founder);
		assertEquals(View.GONE, deleteButtonFor(act, true).getVisibility());
		// A group level of 4 must not allow deleting another user's photo, while level 7 must.
		Intent grp = new Intent().putExtra("uid", viewer).putExtra("fid", fid).putExtra("level", "4");
		assertEquals(View.GONE, deleteButtonFor(grp, false).getVisibility());
		// The same intent is reused with only the level raised.
		grp.putExtra("level", "7");
		assertEquals(View.VISIBLE, deleteButtonFor(grp, false).getVisibility());

		// The founder signs in so that the stored uid, and then the uid extra, both name the
		// founder of the activity.
		signInExisting(founderMobile, founder);
		assertEquals(View.VISIBLE, deleteButtonFor(act.putExtra("uid", founder), true).getVisibility());
	}
}
