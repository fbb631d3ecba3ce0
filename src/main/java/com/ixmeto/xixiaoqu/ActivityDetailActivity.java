/*
 * Shows one activity's details, lets the signed-in user sign up or like it, and opens its member
 * and album screens. onCreate fills the title, image and time from the intent extras at once. It
 * then starts worker threads: initHuodongDetail, plus checkJoined and getPeopleInfo when a uid is
 * stored. Each request runs on its own Thread and reports to the single handler, whose message
 * codes (1–6 and HandlerConstants.ERROR) make every view update on the main thread. Signing up
 * goes through the join button, joinDialog, applyActivity and message 4; when matchflag from
 * message 1 is "1", it continues through requestMatchUsers, message 6, pickMatchedUser and
 * matchDialog.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.activity.huanxin.ChatActivity;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.dialog.Join_huodong_dialog;
import com.ixmeto.xixiaoqu.dialog.XixiaoquMatchDialog;
import com.ixmeto.xixiaoqu.entity.Member;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.ServiceURL;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public page of an activity (extras title, aid, imageURl, starttime): time, place, sign-ups,
 * organiser and description (the fields of fragment/huodong/BasicFragment), likes, and links to its
 * members and album. Signing up goes through Join_huodong_dialog; when the organiser turned pairing
 * on (matchflag "1"), a signed-up member is then offered to chat with (XixiaoquMatchDialog).
 */
public class ActivityDetailActivity extends BaseActivity implements View.OnClickListener {
	/** The user's own data (realname, mobile, qq) from get_personal_info_activity_group; Join_huodong_dialog starts from it. */
	public static String enroll_Result = "";
	/**
	 * aid comes only from the extras. founderId and fid start from the extras and are replaced by
	 * message 1 when the server sends them. matchflag stays null until message 1 arrives.
	 */
	private String aid, uid, fid, founderId, matchflag;
	private TextView timeView, placeView, numView, clubView, contentView, supportView;
	private Button joinButton;
	/**
	 * Set only by setJoined, on message 3 or 4. Once true, the join button shows a toast instead
	 * of opening joinDialog.
	 */
	private boolean joined;
	private Join_huodong_dialog joinDialog;
	private XixiaoquMatchDialog matchDialog;
	/**
	 * The other signed-up members from message 6; pickMatchedUser draws from this list, and
	 * matchedUser is the member shown in matchDialog.
	 */
	private List<Member> matchUsers = new ArrayList<Member>();
	private Member matchedUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_detail);
		Intent intent = getIntent();
		aid = intent.getStringExtra("aid");
		fid = intent.getStringExtra("fid");
		founderId = intent.getStringExtra("founderId");
		// An empty uid means nobody is logged in; the check below uses it to skip the per-user
		// requests.
		uid = SharedPreferencesTools.getInstance(this).getValue("uid");
		((TextView) findViewById(R.id.huodong_detail_title)).setText(intent.getStringExtra("title"));
		String imageURl = intent.getStringExtra("imageURl");
		// The image is loaded only for a non-blank file name, which is appended to
		// ACTIVITY_IMAGE_URL.
		if (imageURl != null && !imageURl.trim().isEmpty()) {
			XixiaoquUtils.displayBigActivityImage(ServiceURL.ACTIVITY_IMAGE_URL + imageURl,
					(ImageView) findViewById(R.id.huodong_detail_image));
		}
		timeView = (TextView) findViewById(R.id.basic_fragment_time);
		// Shown from the extras right away, then replaced by the server's starttime in message 1.
		timeView.setText(intent.getStringExtra("starttime"));
		placeView = (TextView) findViewById(R.id.basic_fragment_place);
		numView = (TextView) findViewById(R.id.basic_renshu);
		clubView = (TextView) findViewById(R.id.basic_fragment_club);
		contentView = (TextView) findViewById(R.id.basic_fragment_suggest);
		supportView = (TextView) findViewById(R.id.huodong_detail_support);
		joinButton = (Button) findViewById(R.id.basic_button);
		supportView.setOnClickListener(this);
		joinButton.setOnClickListener(this);
		findViewById(R.id.huodong_detail_members).setOnClickListener(this);
		findViewById(R.id.huodong_detail_album).setOnClickListener(this);

		joinDialog = new Join_huodong_dialog(this, R.style.MyDialogStyle, new Join_huodong_dialog.DialogListener() {
			@Override
			public void onClick(View view) {
				// Only the join button acts. The dialog is dismissed first, then the name, phone
				// and qq typed into it are sent.
				if (view.getId() == R.id.join_button) {
					joinDialog.dismiss();
					applyActivity(joinDialog.getname(), joinDialog.getphone(), joinDialog.getqq());
				}
			}
		});
		matchDialog = new XixiaoquMatchDialog(this, R.style.MyDialogStyle, new XixiaoquMatchDialog.MatchListener() {
			@Override
			public void onClick(View view) {
				// "change" draws another random candidate and returns before dismiss, so the
				// dialog stays open. "connect" opens ChatActivity with the matched member's uid,
				// nickname and avatar. Any other view just closes the dialog.
				if (view.getId() == R.id.change) {
					pickMatchedUser();
					matchDialog.updateMatchedUser(matchedUser);
					return;
				}
				if (view.getId() == R.id.connect) {
					Intent chatIntent = new Intent(ActivityDetailActivity.this, ChatActivity.class);
					chatIntent.putExtra("userId", matchedUser.getUid());
					chatIntent.putExtra("nickName", matchedUser.getNickName());
					chatIntent.putExtra("avatar", matchedUser.getIconPath());
					startActivity(chatIntent);
				}
				matchDialog.dismiss();
			}
		});

		// Details are always requested; the joined check and personal info need a logged-in uid.
		initHuodongDetail();
		if (!uid.isEmpty()) {
			checkJoined();
			getPeopleInfo();
		}
	}

	@Override
	public void onClick(View v) {
		// Read again because checkLogin can lead to a login after onCreate ran.
		uid = SharedPreferencesTools.getInstance(this).getValue("uid"); // may have logged in meanwhile
		switch (v.getId()) {
		case R.id.basic_button:
			if (!checkLogin()) {
				break;
			}
			if (joined) {
				Toast.makeText(this, "您已申请过活动!", Toast.LENGTH_SHORT).show();
			} else {
				displayDialog(joinDialog);
			}
			break;
		case R.id.huodong_detail_support:
			if (checkLogin()) {
				supportActivity();
			}
			break;
		// Members and album open without a login check and pass the current uid, which may be
		// empty.
		case R.id.huodong_detail_members: {
			Intent intent = new Intent(this, HuodongMemberActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("aid", aid);
			intent.putExtra("founder_id", founderId);
			startActivity(intent);
			break;
		}
		case R.id.huodong_detail_album: {
			Intent intent = new Intent(this, ActivityPhotoV2Activity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("aid", aid);
			intent.putExtra("fid", fid);
			intent.putExtra("founderId", founderId);
			startActivity(intent);
			break;
		}
		}
	}

	/** Message 1 carries the activity (fetch_activity_byaid). */
	private void initHuodongDetail() {
		// Parsing happens on the worker thread, and the parsed JSONObject is handed to the
		// handler. A reply that is not a JSON object gives the network-error toast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("aid", aid);
				params.put("uid", uid);
				String result = HttpTools.getData(params,
						ServiceURL.fetch_activity_byaid);
				try {
					handler.obtainMessage(1, new JSONObject(result)).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}

	/** Message 3 when the user has already signed up (a non-empty uname). */
	private void checkJoined() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("aid", aid);
				params.put("uid", uid);
				String result = HttpTools.getData(params,
						ServiceURL.get_uaid_by_uid_and_aid);
				try {
					// A missing uname throws and is only logged. Both a missing and an empty uname
					// leave joined false.
					if (!new JSONObject(result).getString("uname").isEmpty()) {
						handler.sendEmptyMessage(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void getPeopleInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				// The raw response is stored unparsed and is not passed through the handler.
				// pickMatchedUser later reads the user's gender from it.
				enroll_Result = HttpTools.getData(params,
						ServiceURL.get_person_info);
			}
		}).start();
	}

	/** Message 4 when signed up, else 2 with the server's message. */
	private void applyActivity(final String realname, final String mobile, final String qq) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("aid", aid);
				params.put("realname", realname);
				params.put("mobile", mobile);
				params.put("qq", qq);
				String result = HttpTools.getData(params,
						ServiceURL.apply_activity);
				sendResult(result, 4);
			}
		}).start();
	}

	/** Message 5 with the new count when liked, else 2 with the server's message. */
	private void supportActivity() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("aid", aid);
				String result = HttpTools.getData(params,
						ServiceURL.support_activity);
				sendResult(result, 5);
			}
		}).start();
	}

	/**
	 * Runs on the calling worker thread. A status of exactly the string "1" sends message what
	 * with the whole object. Any other status sends message 2 with "message", or "" when it is
	 * absent. A missing status or bad JSON sends ERROR. For example, {"status":"0","message":"x"}
	 * shows the toast "x".
	 */
	private void sendResult(String result, int what) {
		try {
			JSONObject object = new JSONObject(result);
			if (object.getString("status").equals("1")) {
				handler.obtainMessage(what, object).sendToTarget();
			} else {
				handler.obtainMessage(2, object.optString("message")).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(HandlerConstants.ERROR);
		}
	}

	/** Message 6 when someone else has signed up too (get_activity_users). */
	private void requestMatchUsers() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("aid", aid);
				String result = HttpTools.getData(params,
						ServiceURL.GET_ACTIVITY_JOIN_USERS);
				try {
					JSONArray array = new JSONArray(result);
					List<Member> users = new ArrayList<Member>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						Member member = new Member();
						member.setUid(object.getString("uid"));
						member.setNickName(object.getString("nickname"));
						member.setIconPath(object.getString("iconpath"));
						member.setGender(object.getString("gender"));
						member.setScName(object.getString("sname"));
						// The user's own entry is left out by uid. A missing field in any entry
						// throws and drops the whole list.
						if (!member.getUid().equals(uid)) {
							users.add(member);
						}
					}
					// When no other member has signed up, nothing is sent and no pairing dialog
					// appears.
					if (!users.isEmpty()) {
						handler.obtainMessage(6, users).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** A random other member, of the other gender when there is one. */
	private void pickMatchedUser() {
		// If enroll_Result can't be parsed or has no gender, gender stays "", so every member with
		// a non-empty gender counts as a candidate.
		String gender = "";
		try {
			gender = new JSONObject(enroll_Result).getString("gender");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<Member> candidates = new ArrayList<Member>();
		for (Member member : matchUsers) {
			// Candidates are members whose gender string differs from the user's. For example,
			// with user "1" and members "1","2","2", two candidates remain; if all were "1", the
			// fallback below uses every member.
			if (!gender.equals(member.getGender())) {
				candidates.add(member);
			}
		}
		if (candidates.isEmpty()) {
			candidates = matchUsers;
		}
		// Message 6 is sent only with a non-empty list, so when called from there, size is at
		// least one and nextInt picks an index in [0, size).
		matchedUser = candidates.get(new Random().nextInt(candidates.size()));
	}

	private void setJoined() {
		joined = true;
		joinButton.setText("已报名");
		joinButton.setBackgroundResource(R.color.gray);
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				JSONObject activity = (JSONObject) msg.obj;
				JSONArray users = activity.optJSONArray("users");
				int joinnum = activity.optInt("joinnum");
				timeView.setText(activity.optString("starttime"));
				placeView.setText(activity.optString("place"));
				// Shows signed-up users against the limit, with 0 or an absent joinnum meaning
				// unlimited. For example, 3 users and joinnum 20 give "3/20"; joinnum 0 gives
				// "3/不限".
				numView.setText((users == null ? 0 : users.length()) + "/" + (joinnum == 0 ? "不限" : String.valueOf(joinnum)));
				clubView.setText(activity.optString("name"));
				contentView.setText("活动介绍：" + activity.optString("content"));
				supportView.setText("赞 " + activity.optString("supportnum"));
				// With optString's fallback, the extras value is kept when the key is absent.
				founderId = activity.optString("uid", founderId);
				fid = activity.optString("fid", fid);
				matchflag = activity.optString("matchflag");
				break;
			}
			case 2:
				Toast.makeText(ActivityDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				setJoined();
				break;
			case 4:
				setJoined();
				Toast.makeText(ActivityDetailActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
				// Reloads the details to refresh the sign-up count. The pairing check below uses
				// the matchflag already held from the earlier message 1, because the reload
				// answers later.
				initHuodongDetail();
				if ("1".equals(matchflag)) {
					requestMatchUsers();
				}
				break;
			case 5:
				// Only the like count changes, taken from the server's reply.
				supportView.setText("赞 " + ((JSONObject) msg.obj).optString("supportnum"));
				break;
			case 6:
				matchUsers = (List<Member>) msg.obj;
				pickMatchedUser();
				displayDialog(matchDialog);
				matchDialog.updateMatchedUser(matchedUser);
				break;
			case HandlerConstants.ERROR:
				Toast.makeText(ActivityDetailActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
