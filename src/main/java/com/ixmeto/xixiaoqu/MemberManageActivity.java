/*
 * Loads a club's verified members over HTTP on background threads, lets the user tick members, and
 * then either sends each one's section and position to the server or removes them from the club.
 * onCreate starts three independent fetches for members, structure and positions. Each reports to
 * the main-thread handler through a numeric message code, and the handler builds the list adapter
 * once the members arrive. Both buttons do nothing until that adapter exists. After a removal,
 * each removed member is sent a push notice through two push endpoints, and the list is reloaded
 * from the server.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushManager;
import com.ixmeto.xixiaoqu.adapter.MemberManageAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.entity.Member;
import com.ixmeto.xixiaoqu.entity.Zhiwu;
import com.ixmeto.xixiaoqu.entity.ZuzhiKuangjia;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社团成员管理界面
 * 
 * fid 社团的fid
 * 
 */
public class MemberManageActivity extends BaseActivity implements
		View.OnClickListener {

	private String user_id;

	/**
	 * Current user's id from the intent; a selected member whose uid equals this value is never
	 * sent in a removal request, and message 11 is posted for it instead.
	 */
	private String uid;

	/**
	 * Club id from the intent; it is sent as "fid" in every request, embedded in the notification
	 * JSON, and used as the push tag deleted once the structure loads.
	 */
	private String fid;
	private String title;
	private String icon;

	private CircularImage member_icon;
	private TextView member_member_name;

	protected ProgressBar mProgressBar;
	private ListView memberlistview = null;

	ImageView member_back;
	private TextView member_sure;
	private TextView member_kick_out;

	private MemberManageAdapter memberadapter;
	private ArrayList<Member> memberlist;
	/**
	 * Null until the structure request returns a non-error response; it is then replaced by a new
	 * list before parsing, so a parse failure leaves it empty or partly filled.
	 */
	public static List<ZuzhiKuangjia> zuzhi;// 结构框架
	/**
	 * Null until the positions request returns a non-error response; like zuzhi, it is assigned
	 * before parsing, so a failed parse leaves it empty or partial.
	 */
	public static List<Zhiwu> zhiwulist;// 职务列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_manage);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");// 当前用户
		fid = intent.getStringExtra("fid");// 这个社团
		title = intent.getStringExtra("title");// 社团名称
		icon = intent.getStringExtra("icon");
		member_member_name = (TextView) findViewById(R.id.member_member_name);
		member_member_name.setText(title);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_member);
		memberlistview = (ListView) findViewById(R.id.memberlistview);
		member_kick_out = (TextView) findViewById(R.id.member_kick_out);
		member_back = (ImageView) findViewById(R.id.member_back);
		member_sure = (TextView) findViewById(R.id.member_sure);
		member_icon = (CircularImage) findViewById(R.id.member_icon);
		// The icon extra is appended as a file name to the attachment path; if the extra is
		// absent, string concatenation appends the text "null".
		String url = "http://test.campus-club.example/data/attachment/group/" + icon;
		XixiaoquUtils.displayGroupImage(url, member_icon);
		member_back.setOnClickListener(this);
		member_kick_out.setOnClickListener(this);
		member_sure.setOnClickListener(this);
		// Tapping anywhere on a row toggles its checkbox through the row's view holder; rows whose
		// tag is not that holder type are left alone.
		memberlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view.getTag() instanceof MemberManageAdapter._View) {
					MemberManageAdapter._View holder = (MemberManageAdapter._View) view
							.getTag();
					holder.member_checkbox.toggle();
				}
			}
		});

		// The three loads run on separate threads with no ordering among them; only the member
		// list gates the two buttons.
		initmemberlist();
		// 初始化部的框架列表
		getzuzhi();
		// 初始化职务列表
		initzhiwulist();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.member_back:
			finish();
			break;
		case R.id.member_sure:
			// memberadapter stays null until message 1 arrives, so clicks made before the member
			// list has loaded are dropped.
			if (memberadapter == null) {
				break;
			}
			if (instance.hasNetWork()) {
				List<Member> members_path = memberadapter.getSelectItems();
				if (members_path.size() > 0) {
					pash_shetuan_update();

				} else {
					Toast.makeText(getApplicationContext(),
							"请先选择要修改的成员!", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.member_kick_out:
			if (memberadapter == null) {
				break;
			}
			if (instance.hasNetWork()) {
				List<Member> members = memberadapter.getSelectItems();
				if (members.size() > 0) {
					kick_out_member();
				} else {
					Toast.makeText(getApplicationContext(), "请先选择要踢出的成员!",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查!",
						Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}

	/* 发送更新成员 */

	private void pash_shetuan_update() {
		// Sends one request per selected member, carrying the section (fsid/fsname) and position
		// (fpid/fpname) values currently held on that Member object.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "http://test.campus-club.example/service/v22/appgroupservice.php?action=update_users";
				// Any failed member sets this flag and suppresses success message 3, but the loop
				// keeps going; e.g. with three members where the second returns status 0, 999 is
				// posted, the third is still sent, and no success toast appears.
				boolean failed = false;
				List<Member> members = memberadapter.getSelectItems();
				for (Member member : members) {
					Map<String, String> pash = new HashMap<String, String>();
					pash.put("fid", fid);
					pash.put("uid", member.getUid());
					pash.put("fsid", member.getFsid());
					pash.put("fsname", member.getFsname());
					pash.put("fpid", member.getFpid());
					pash.put("fpname", member.getFpname());
					String pashResult = HttpTools.getData(pash, url);
					if (pashResult.equals("error")) {
						failed = true;
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					} else {
						try {
							JSONObject pathObject = new JSONObject(pashResult);
							String path_status = Integer.toString(pathObject
									.getInt("status"));
							// Any non-zero status counts as success; a missing or non-integer
							// status throws JSONException and is treated as a failure.
							if (path_status.equals("0")) {
								failed = true;
								handler.sendEmptyMessage(999);
							}
						} catch (JSONException e) {
							failed = true;
							handler.sendEmptyMessage(999);
							e.printStackTrace();
						}
					}
				}
				if (!failed) {
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/* 对踢出社团的成员发送请求 */
	private void kick_out_member() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "http://test.campus-club.example/service/v22/appgroupservice.php?action=remove_group_user";
				List<Member> removed = new ArrayList<Member>();
				List<Member> members = memberadapter.getSelectItems();
				for (Member member : members) {
					// The current user is skipped with message 11 and the loop continues with the
					// remaining selections.
					if (member.getUid().equals(uid)) {
						handler.sendEmptyMessage(11);
					} else {
						// type 是1 op 也是1 剔除成员用
						Map<String, String> remove = new HashMap<String, String>();
						remove.put("fid", fid);
						remove.put("type", "1");
						remove.put("op", "1");
						remove.put("uid", member.getUid());
						String removeResult = HttpTools.getData(remove, url);
						if (removeResult.equals("error")) {
							handler.sendEmptyMessage(HandlerConstants.ERROR);
						} else {
							try {
								JSONObject removeObj = new JSONObject(
										removeResult);
								int path_status = removeObj.getInt("status");
								if (path_status == 0) {
									handler.sendEmptyMessage(999);
								} else {
									// Only members whose request returned a non-zero status are
									// collected for local removal and notification.
									removed.add(member);
								}
							} catch (JSONException e) {
								handler.sendEmptyMessage(999);
								e.printStackTrace();
							}
						}
					}
				}
				// Posted even when nothing was removed, so every kick-out run ends with the
				// handler reloading the member list.
				handler.obtainMessage(2, removed).sendToTarget();
			}
		}).start();
	}

	/* 加载社团成员列表 */
	private void initmemberlist() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Expects a JSON array of member objects; a single missing field aborts the whole
				// parse and posts ERROR, so no partial list is shown.
				String url = "http://test.campus-club.example/service/v22/appgroupservice.php?action=get_all_verfied_users";
				Map<String, String> member = new HashMap<String, String>();
				member.put("fid", fid);
				String memberResult = HttpTools.getData(member, url);
				if (memberResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					JSONArray jsonArray;
					try {
						jsonArray = new JSONArray(memberResult);
						// A fresh list is built rather than the old one cleared; the adapter keeps
						// its old list until message 1 creates a new adapter around this one.
						memberlist = new ArrayList<Member>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Member mm = new Member();
							mm.setUid(jsonObject.getString("uid"));
							mm.setUsername(jsonObject.getString("username"));
							mm.setGender(jsonObject.getString("gender"));
							mm.setFsname(jsonObject.getString("fsname"));
							mm.setFsid(jsonObject.getString("fsid"));
							mm.setEntertime(jsonObject.getString("entrance"));
							mm.setFpid(jsonObject.getString("fpid"));
							mm.setFpname(jsonObject.getString("fpname"));
							memberlist.add(mm);
						}
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						handler.sendEmptyMessage(HandlerConstants.ERROR);
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/* 获取社团的组织结构 */
	private void getzuzhi() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "http://test.campus-club.example/service/v22/appgroupservice.php?action=get_structure";
				Map<String, String> kuangjia = new HashMap<String, String>();
				kuangjia.put("fid", fid);
				String kuangjiaResult = HttpTools.getData(kuangjia, url);
				if (kuangjiaResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					zuzhi = new ArrayList<ZuzhiKuangjia>();
					JSONArray jsonArray;
					try {
						jsonArray = new JSONArray(kuangjiaResult);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							ZuzhiKuangjia jiagou = new ZuzhiKuangjia();
							jiagou.setFsid(Integer.parseInt(json
									.getString("fsid")));
							jiagou.setFsname(json.getString("fsname"));
							zuzhi.add(jiagou);
						}
						// Sent only after the whole array has parsed; the handler then deletes the
						// push tag named by fid.
						handler.sendEmptyMessage(4);
					} catch (JSONException e) {
						// Unlike the member load, a parse failure here posts no message, so the
						// progress bar and toasts are unaffected.
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/* 初始化职务列表 */

	private void initzhiwulist() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "http://test.campus-club.example/service/v22/appgroupservice.php?action=get_positions";
				Map<String, String> zhiwu = new HashMap<String, String>();
				zhiwu.put("fid", fid);
				String zhiwuResult = HttpTools.getData(zhiwu, url);
				if (zhiwuResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					zhiwulist = new ArrayList<Zhiwu>();
					JSONArray jsonArray;
					try {
						jsonArray = new JSONArray(zhiwuResult);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							Zhiwu zw = new Zhiwu();
							zw.setFpid(json.getString("fpid"));
							zw.setFpname(json.getString("fpname"));
							zhiwulist.add(zw);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Created as an activity field on the main thread, so handleMessage runs on the UI thread.
	 * Codes: 1 members loaded, 2 removal results, 3 all updates succeeded, 4 structure loaded, 11
	 * current user selected for removal, ERROR network failure. Code 999 has no branch and reaches
	 * only super.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// 成员列表加载完成
				mProgressBar.setVisibility(View.GONE);
				memberadapter = new MemberManageAdapter(MemberManageActivity.this,memberlist);
				memberlistview.setAdapter(memberadapter);
			} else if (msg.what == 2) {
				// 进行踢出操作
				@SuppressWarnings("unchecked")
				List<Member> members = (List<Member>) msg.obj;
				// Set before the sends below because each notification thread reads content when
				// it runs, not when it is started.
				content = "您被剔除社团！";
				opName = "0";
				for (Member member : members) {
					// Repeats the thread's exclusion of the current user, so they are never
					// dropped from the list or notified.
					if (!member.getUid().equals(uid)) {
						memberadapter.getList().remove(member);
						// Each removed member gets two sends, one per platform endpoint, with the
						// member's uid passed as the push account.
						sendMessageToAndroid(member.getUid(), "http://test.campus-club.example/service/v22/apppushservice.php?action=send_message_to_android_account");
						sendMessageToAndroid(member.getUid(), "http://test.campus-club.example/service/v22/apppushservice.php?action=send_message_to_iosAccount");
					}
				}
				// The removals already made to the adapter's list are shown immediately by
				// notifyDataSetChanged; the reload later replaces the adapter with the server's
				// list.
				initmemberlist();
				memberadapter.notifyDataSetChanged();
			} else if (msg.what == 3) {
				// 更新成员信息
				Toast.makeText(MemberManageActivity.this, "成员信息更新成功！",
						Toast.LENGTH_SHORT).show();
				// Cleared first so the old rows vanish at once; the list stays empty until the
				// reload's message 1 installs a new adapter.
				memberadapter.getList().clear();
				initmemberlist();
				memberadapter.notifyDataSetChanged();
			} else if (msg.what == 4) {
				// 删除标签（通知）
				XGPushManager.deleteTag(MemberManageActivity.this, fid);
			} else if (msg.what == 11) {
				// 创建者不能被踢出
				Toast.makeText(MemberManageActivity.this, "创建者不能被踢出！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == HandlerConstants.ERROR) {
				// 网络异常
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(MemberManageActivity.this, "您的网络出现异常，请检查！",
						Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};
	int count;
	int checked_uid = 0;
	Map<Integer, Boolean> map;
	String pash_fsid;
	String pash_fsname;
	String pash_fpid;
	String pash_fpname;

	/**************************************************
	 * 发送消息通知
	 **************************************************/
	StringBuffer jsonBuffer;
	/**
	 * Only calls super, so the outcome codes from notification sends (1, 4, 999) have no visible
	 * effect.
	 */
	private Handler sendMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		};
	};
	/**
	 * Description text for notifications; while empty, sendMessageToAndroid sends nothing and
	 * posts code 4 to sendMessageHandler.
	 */
	String content = "";
	String opName = "";
	/**
	 * Builds the push payload by hand and sends it with the given id as "account"; network errors
	 * go to the main handler so the user sees the network toast.
	 */
	private void sendMessageToAndroid(final String username,final String url){
		// 每次发送使用各自的缓冲区，避免并发线程拼接到同一内容
		final StringBuffer buffer = new StringBuffer();
		// jsonBuffer ends up pointing at the buffer of the most recent send.
		jsonBuffer = buffer;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Example: content "您被剔除社团！" with fid "12" gives the payload
				// {"description":"您被剔除社团！","fid":"12"}; content is inserted without escaping.
				if (!content.equals("")) {
					buffer.append("{").append("\"").append("description")
					.append("\"").append(":").append("\"").append(content)
					.append("\"").append(",").append("\"").append("fid")
					.append("\"").append(":").append("\"").append(fid)
					.append("\"").append("}");
			Map<String, String> params = new HashMap<String, String>();
			params.put("account", username);
			params.put("content", buffer.toString());
			String result = HttpTools.getData(params, url);
			if (result.equals("error")) {
				handler.sendEmptyMessage(HandlerConstants.ERROR);
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// ret_code 0 is the only value counted as success; a missing field is handled
					// like any other parse failure, as code 999.
					int ret_code = json.getInt("ret_code");
					if (ret_code == 0) {
						sendMessageHandler.sendEmptyMessage(1);
					}else{
						sendMessageHandler.sendEmptyMessage(999);
					}
				} catch (JSONException e) {
					sendMessageHandler.sendEmptyMessage(999);
					e.printStackTrace();
				}
			}
				}else{
					sendMessageHandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
}
