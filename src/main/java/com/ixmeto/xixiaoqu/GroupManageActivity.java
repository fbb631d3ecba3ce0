/*
 * Shows one group's management screen: its name, image and pairing switch, plus rows that open
 * editing, member, notice and activity screens, share the group, or leave it. onCreate settles
 * level and fid from the Intent, or from the shared GroupsFinderHolder.selectedShetuan when they
 * are absent. It then reads uid from preferences and starts a background fetch of the group
 * details. Each network or database task runs on its own thread, writes its results into fields,
 * and posts a message code to handler, which is the only code that touches views. onResume
 * rechecks the local message store and the stored level to refresh the tip badge and the panel's
 * visibility.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tencent.android.tpush.XGPushManager;
import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.dialog.CommonChooseDialog;
import com.ixmeto.xixiaoqu.information.InforSQLiteHelper;
import com.ixmeto.xixiaoqu.search.holder.GroupsFinderHolder;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquContants;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupManageActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView shetuan_manage_name;
	private ImageView shetuan_top_more, matchIcon, groupMessageTip;
	private FrameLayout shetuan_top_head;
	/**
	 * uid, fid and level are set in onCreate. groupName, icon and sid stay null until message 3
	 * arrives, so rows tapped before then pass null extras.
	 */
	private String uid, fid, icon, level, sid, groupName;
	CircularImage shetuan_icon;
	RelativeLayout basicziliao, exitshetuan, basicinstall, newmanage,
			membermanage, shetuaninform, huodongmanage, fabuhuodong,
			memberlist;
	RelativeLayout martchManagerView;
	/**
	 * Mirrors the server's pairing switch: 0 shows the off icon and any other value shows the on
	 * icon. requestUpateMatch toggles from this value.
	 */
	int matchFlag;
	LinearLayout manage_layout;
	CommonChooseDialog exit_shetuan_dialog;
	SharedPreferences shared;
	InforSQLiteHelper dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shetuan_manage);
		Intent intent = getIntent();
		level = intent.getStringExtra("level");
		// A non-empty level from the caller overwrites the shared selection's level, so other
		// readers of selectedShetuan see the same value. Otherwise level is taken from that
		// selection, and it stays null if there is no selection.
		if (level != null && !level.isEmpty()) {
			if (GroupsFinderHolder.selectedShetuan != null)
				GroupsFinderHolder.selectedShetuan.setLevel(level);
		} else {
			if (GroupsFinderHolder.selectedShetuan != null)
				level = GroupsFinderHolder.selectedShetuan.getLevel();
		}
		fid = intent.getStringExtra("fid");
		// fid falls back to the shared selection's numeric id, converted to a string.
		if ((fid == null || fid.isEmpty())
				&& GroupsFinderHolder.selectedShetuan != null) {
			fid = String.valueOf(GroupsFinderHolder.selectedShetuan.getFid());
		}

		// dbHelper opens the local store that updateGroupCheckTips reads. uid here and in every
		// request comes from the preferences file, not from the Intent.
		dbHelper = new InforSQLiteHelper(this, "information_v4.db");
		shared = getSharedPreferences("shared", MODE_PRIVATE);
		uid = shared.getString("uid", null);

		manage_layout = (LinearLayout) findViewById(R.id.manage_layout);

		shetuan_manage_name = (TextView) findViewById(R.id.shetuan_manage_name);
		shetuan_top_more = (ImageView) findViewById(R.id.shetuan_top_more);
		shetuan_top_more.setOnClickListener(this);
		shetuan_icon = (CircularImage) findViewById(R.id.shetuan_icon);
		groupMessageTip = (ImageView) findViewById(R.id.group_unread_check_msg);

		matchIcon = (ImageView) findViewById(R.id.matchIcon);
		martchManagerView = (RelativeLayout) findViewById(R.id.matchManager);
		martchManagerView.setOnClickListener(this);

		shetuan_top_head = (FrameLayout) findViewById(R.id.shetuan_top_head);
		basicziliao = (RelativeLayout) findViewById(R.id.basicziliao);
		exitshetuan = (RelativeLayout) findViewById(R.id.exitshetuan);
		basicinstall = (RelativeLayout) findViewById(R.id.basicinstall);
		newmanage = (RelativeLayout) findViewById(R.id.newmanage);
		membermanage = (RelativeLayout) findViewById(R.id.membermanage);
		shetuaninform = (RelativeLayout) findViewById(R.id.shetuaninform);
		huodongmanage = (RelativeLayout) findViewById(R.id.huodongmanage);
		fabuhuodong = (RelativeLayout) findViewById(R.id.fabuhuodong);
		memberlist = (RelativeLayout) findViewById(R.id.memberlist);

		shetuan_top_head.setOnClickListener(this);

		basicziliao.setOnClickListener(this);
		exitshetuan.setOnClickListener(this);
		basicinstall.setOnClickListener(this);
		newmanage.setOnClickListener(this);
		membermanage.setOnClickListener(this);
		shetuaninform.setOnClickListener(this);
		huodongmanage.setOnClickListener(this);
		fabuhuodong.setOnClickListener(this);
		memberlist.setOnClickListener(this);
		// The dialog only confirms. exit_shetuan starts the request on a thread and the dialog
		// closes at once; the outcome is reported later through handler.
		exit_shetuan_dialog = new CommonChooseDialog(GroupManageActivity.this,
				R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.sure_exit:
							exit_shetuan();
							exit_shetuan_dialog.dismiss();
							break;
						case R.id.cannel_exit:
							exit_shetuan_dialog.dismiss();
							break;
						}
					}
				}, "确定退出社团吗？");
		
		// Runs after all views are bound, so message 3 can fill them.
		initGroupDetailInfo();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check starts on every resume, so returning from a child screen refreshes the badge.
		updateGroupCheckTips();
		if (GroupsFinderHolder.selectedShetuan != null) {
			// Levels MANAGER and ADMINISTRATOR show the management panel and MEMBER hides it; any other level
			// leaves the panel as it was.
			if (GroupsFinderHolder.selectedShetuan.getLevel().equals(ForumLevel.MANAGER)
					|| GroupsFinderHolder.selectedShetuan.getLevel().equals(ForumLevel.ADMINISTRATOR)) {
				manage_layout.setVisibility(View.VISIBLE);
			} else if (GroupsFinderHolder.selectedShetuan.getLevel().equals(ForumLevel.MEMBER)) {
				manage_layout.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void initGroupDetailInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The reply must hold name, icon, sid and matchflag. A missing key raises
				// JSONException, which is only printed, so no message is sent and the header stays
				// empty.
				Map<String, String> shetuandetail = new HashMap<String, String>();
				shetuandetail.put("uid", uid);
				shetuandetail.put("fid", fid);
				String shetuande = HttpTools
						.getData(
								shetuandetail,
								"http://test.backend.example/service/v22/appgroupservice.php?action=getgroupinfo");
				// "error" means the request failed; ERROR shows the network toast.
				if (shetuande.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {

					try {
						JSONObject jsonObject = new JSONObject(shetuande);
						groupName = jsonObject.getString("name");
						icon = jsonObject.getString("icon");
						sid = jsonObject.getString("sid");
						matchFlag = jsonObject.getInt("matchflag");
						handler.sendEmptyMessage(3);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread, so every case may touch views. Worker threads share groupName,
	 * icon, sid, matchFlag and isShowGroupTip with it by writing those fields before posting.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Deletes the push tag named by the group id, then returns ARESULT_MANAGER_CODE
				// with no data to the screen that started this one.
				XGPushManager.deleteTag(GroupManageActivity.this, fid);
				Toast.makeText(GroupManageActivity.this.getApplicationContext(),
						"退出社团成功！", Toast.LENGTH_LONG).show();
				XGPushManager.deleteTag(GroupManageActivity.this, fid);
				setResult(XixiaoquContants.ARESULT_MANAGER_CODE, null);
				finish();
				break;
			case 1:
				Toast.makeText(GroupManageActivity.this.getApplicationContext(),
						"会长不能退出社团！", Toast.LENGTH_LONG).show();
				break;
			case HandlerConstants.ERROR:
				Toast.makeText(GroupManageActivity.this.getApplicationContext(),
						"您的网络出现异常，请检查！", Toast.LENGTH_LONG).show();
				break;
			case 3:
				shetuan_manage_name.setText(groupName);
				XixiaoquUtils.displayGroupImage("http://test.backend.example/"
						+ "data/attachment/group/" + icon, shetuan_icon);
				// Any nonzero flag shows the selected icon.
				if (matchFlag == 0)// 0——关闭
					matchIcon
							.setImageResource(R.drawable.manage_groupmanage_pair_btn_normal);
				else
					matchIcon
							.setImageResource(R.drawable.manage_groupmanage_pair_btn_selected);
				break;
			case 200:
				// arg1 holds the value that was requested, not one read back from the server. For
				// example, with the flag at 1 the request sent 0, so this branch turns the switch
				// off.
				if (msg.arg1 == 0) {
					matchFlag = 0;
					Toast.makeText(GroupManageActivity.this.getApplicationContext(),
							"关闭配对功能", Toast.LENGTH_SHORT).show();
					matchIcon
							.setImageResource(R.drawable.manage_groupmanage_pair_btn_normal);
				} else {
					matchFlag = 1;
					Toast.makeText(GroupManageActivity.this.getApplicationContext(),
							"开启配对功能", Toast.LENGTH_SHORT).show();
					matchIcon
							.setImageResource(R.drawable.manage_groupmanage_pair_btn_selected);
				}

				break;
			case 66:
				if (isShowGroupTip) {
					groupMessageTip.setVisibility(View.VISIBLE);
				} else {
					groupMessageTip.setVisibility(View.GONE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void showShare() {

		// The title link, target link and site link all carry the same uid and fid query. The text
		// and image use groupName and icon, which hold values only once message 3 has arrived.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		oks.setNotification(R.drawable.yunshu_icon, getString(R.string.app_name));
		//分享标题
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://www.share.example/app/weixin-group-share.php?&uid="+uid+"&fid="+fid);  
		//分享内容
		oks.setText(groupName);
		//分享图片的网址
		oks.setImageUrl("http://test.backend.example/" + "data/attachment/group/" + icon);
		oks.setUrl("http://www.share.example/app/weixin-group-share.php?&uid="+uid+"&fid="+fid);   
		//设置评论信息
		oks.setComment("分享嬉校区社团");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.share.example/app/weixin-group-share.php?&uid="+uid+"&fid="+fid);  
		//启动分享GUI
		oks.show(this);
	}

	@Override
	public void onClick(View v) {
		// Each row builds an explicit Intent with extras for its target. Most pass fid, and those
		// that show the group header also pass icon and groupName as title.
		switch (v.getId()) {
		case R.id.shetuan_top_head:
			finish();
			break;
		case R.id.shetuan_top_more:
			showShare();
			break;
		case R.id.basicziliao:
			Intent basic_zilaio_intent = new Intent();
			basic_zilaio_intent.putExtra("tag", "1");
			basic_zilaio_intent.putExtra("uid", uid);
			basic_zilaio_intent.putExtra("fid", fid);
			basic_zilaio_intent.putExtra("level", level);
			basic_zilaio_intent
					.setClass(GroupManageActivity.this, ShetuanDetailActivity.class);
			startActivity(basic_zilaio_intent);
			break;
		case R.id.memberlist:
			Intent memberlist_intent = new Intent();
			memberlist_intent.putExtra("fid", fid);
			memberlist_intent.setClass(GroupManageActivity.this,
					GroupMemberManageActivity.class);
			startActivity(memberlist_intent);
			break;
		case R.id.fabuhuodong:
			Intent fabuhuodong_intent = new Intent();
			fabuhuodong_intent.putExtra("creat_act_tag", "1");
			fabuhuodong_intent.putExtra("groupName", groupName);
			fabuhuodong_intent.putExtra("fid", fid);
			fabuhuodong_intent.putExtra("sid", sid);
			fabuhuodong_intent.setClass(GroupManageActivity.this,
					HuodongStyleActivity.class);
			startActivity(fabuhuodong_intent);
			break;

		case R.id.exitshetuan:
			// Leaving happens only after the user confirms in exit_shetuan_dialog.
			displayDialog(exit_shetuan_dialog);

			break;
		case R.id.basicinstall:
			Intent install_intent = new Intent();
			install_intent.putExtra("uid", uid);
			install_intent.putExtra("fid", fid);
			install_intent.putExtra("icon", icon);
			install_intent.putExtra("sid", sid);
			install_intent.putExtra("title", groupName);
			install_intent.setClass(GroupManageActivity.this,
					ShetuanBasicInstallActivity.class);
			startActivity(install_intent);
			break;
		case R.id.newmanage:
			Intent new_intent = new Intent();
			new_intent.putExtra("fid", fid);
			new_intent.putExtra("icon", icon);
			new_intent.putExtra("title", groupName);
			new_intent.setClass(GroupManageActivity.this,
					ZhaoxinManageActivity.class);
			startActivity(new_intent);
			break;
		case R.id.membermanage:
			Intent member_intent = new Intent();
			member_intent.putExtra("uid", uid);
			member_intent.putExtra("fid", fid);
			member_intent.putExtra("icon", icon);
			member_intent.putExtra("title", groupName);
			member_intent.putExtra("level", level);
			member_intent.setClass(GroupManageActivity.this,
					MemberManageActivity.class);
			startActivity(member_intent);
			break;
		case R.id.shetuaninform:
			Intent inform_intent = new Intent();
			inform_intent.putExtra("uid", uid);
			inform_intent.putExtra("fid", fid);
			inform_intent.putExtra("icon", icon);
			inform_intent.putExtra("title", groupName);
			inform_intent.setClass(GroupManageActivity.this,
					GroupInformActivity.class);
			startActivity(inform_intent);
			break;
		case R.id.huodongmanage:
			Intent huodongmanage_intent = new Intent();
			huodongmanage_intent.putExtra("fid", fid);
			huodongmanage_intent.putExtra("icon", icon);
			huodongmanage_intent.putExtra("title", groupName);
			huodongmanage_intent.setClass(GroupManageActivity.this,
					HuodongManageActivity.class);
			startActivity(huodongmanage_intent);
			break;
		// This is the last case, so it needs no break.
		case R.id.matchManager:
			// 更新配对状态
			requestUpateMatch();

		}
	}

	private void requestUpateMatch() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("fid", fid);
				// 0——关闭，
				int requested = matchFlag == 1 ? 0 : 1;
				params.put("matchflag", String.valueOf(requested));
				String updateRequest = HttpTools
						.getData(params,
								"http://test.backend.example/service/v22/appgroupservice.php?action=update_matchflag");
				// Only a null or "error" reply counts as failure. Any other reply is taken as
				// applied without reading its body, and message 200 carries the requested value in
				// arg1.
				if (updateRequest == null || updateRequest.equals("error"))
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				else
					handler.sendMessage(handler.obtainMessage(200, requested, 0));
			}

		}).start();
	}

	private void exit_shetuan() {
		// Uses the level set in onCreate. The work here never touches views; it reports only
		// through message codes 1, 2 or ERROR.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Level ADMINISTRATOR never reaches the server. It gets message 1, whose toast says the
				// group head cannot leave. Any other level posts a removal request with type 1.
				if (!level.equals(ForumLevel.ADMINISTRATOR)) {
					Map<String, String> exit = new HashMap<String, String>();
					exit.put("uid", uid);
					exit.put("fid", fid);
					exit.put("type", "1");
					String exitResult = HttpTools
							.getData(
									exit,
									"http://test.backend.example/service/v22/appgroupservice.php?action=remove_group_user");
					// A reply of "error" means the request itself failed.
					if (exitResult.equals("error")) {
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					} else {
						try {
							JSONObject jsonobject = new JSONObject(exitResult);
							String status = jsonobject.getString("status");
							// Only status "1" counts as having left. Other statuses and unparsable
							// replies show the same message as a network error.
							if (status.equals("1")) {
								handler.sendEmptyMessage(2);
							} else {
								handler.sendEmptyMessage(HandlerConstants.ERROR);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(HandlerConstants.ERROR);
						}
					}
				} else if (level.equals(ForumLevel.ADMINISTRATOR)) {
					handler.sendEmptyMessage(1);
				}

			}
		}).start();

	}

	// 消息检查
	private boolean isShowGroupTip = false;

	private void updateGroupCheckTips() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is reset first, so a true from an earlier resume cannot remain.
				isShowGroupTip = false;
				SQLiteDatabase sqliteDatabase = dbHelper
						.getReadableDatabase();
				// Selects this user's rows whose status is 0, ordered with the newest addtime
				// first.
				String[] args = { String.valueOf(0), uid };
				Cursor c = sqliteDatabase
						.query("xixiaoquinfo", null,
								"status=? and uid=?", args, null, null,
								"status ASC, addtime DESC");
				String des, extractfFid;
				while (c.moveToNext()) {
					des = c.getString(c.getColumnIndex("content"));
					extractfFid = c.getString(c.getColumnIndex("fid"));
					// Stops at the first row whose fid equals this group's and whose content
					// contains "["; a single match is enough to show the badge.
					if (extractfFid != null && des != null
							&& des.contains("[") && extractfFid.equals(fid)) {
						isShowGroupTip = true;
						break;
					}
				}
				// The database and cursor are closed before 66 is posted, so the handler only
				// reads the boolean.
				sqliteDatabase.close();
				c.close();
				handler.sendEmptyMessage(66);
			}
		}).start();
	}
}
