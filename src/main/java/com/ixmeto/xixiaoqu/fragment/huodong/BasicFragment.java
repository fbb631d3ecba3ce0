/*
 * Shows one activity's details and whether the current user has joined it. onCreateView reads uid
 * from the private "shared" preferences, binds the text views, then starts two background
 * requests. One parses the detail JSON into fields and posts message 1; the other looks up the
 * user's entry and posts message 3 when a name comes back. The handler applies these results on
 * its own thread, and case 1 also fires a third request whose raw reply lands in the static
 * enroll_Result. Fields written by worker threads are read later by the handler and the button's
 * click listener.
 */
package com.ixmeto.xixiaoqu.fragment.huodong;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.utils.HttpTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicFragment extends Fragment {
	private View view;
	private TextView basic_context;
	private TextView basic_club;
	private TextView basic_place;
	private TextView basic_renshu;
	private TextView basic_starttime;
	private Button basic_button;
	String starttime;
	String place;
	String content;
	String name;
	int joinnum;
	String enroll;
	String message;
	String strResult, uid, strcheck_join;
	/**
	 * Static, so the latest reply is shared by every instance and outlives this fragment; nothing
	 * here parses it.
	 */
	public static String enroll_Result = null;
	private SharedPreferences shared; // 获取用户ID
	/**
	 * Starts empty, so the click check sees no applicant until the membership reply supplies a
	 * nonempty uname.
	 */
	String username = "";
	String aid;

	public static BasicFragment newInstance() {
		BasicFragment newFragment = new BasicFragment();
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.basicfragment, container, false);
		shared = view.getContext().getSharedPreferences("shared",
				Context.MODE_PRIVATE);
		uid = shared.getString("uid", null);
		basic_starttime = (TextView) view
				.findViewById(R.id.basic_fragment_time);
		basic_place = (TextView) view.findViewById(R.id.basic_fragment_place);
		basic_renshu = (TextView) view.findViewById(R.id.basic_renshu);
		basic_club = (TextView) view.findViewById(R.id.basic_fragment_club);
		basic_context = (TextView) view
				.findViewById(R.id.basic_fragment_suggest);
		// Both requests run on separate threads, so their messages may reach the handler in either
		// order.
		initHuodongDetail();
		check_isjoin_huodong();
		return view;
	}

	// 设置报名按钮的点击事件
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		basic_button = (Button) view.findViewById(R.id.basic_button);
		basic_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!username.equals("")) {
					Toast.makeText(getActivity(), "您已申请过活动!", 500).show();
				}
			}
		});
	}

	private void get_people_info() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				people_info.put("uid", uid);
				enroll_Result = HttpTools
						.getData(
								people_info,
								"http://test.campus.example/service/v22/appuserservice.php?action=get_personal_info_activity_group");
			}
		}).start();
	}

	// 获取活动基本详情
	Map<String, String> huodongdetail = new HashMap<String, String>();

	private void initHuodongDetail() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				huodongdetail.put("aid", aid);
				// If the reply is not a JSON object holding all five keys, the JSONException is
				// printed, message 1 is never sent and the views keep their layout text.
				strResult = HttpTools
						.getData(
								huodongdetail,
								"http://test.campus.example/service/v22/appactivityservice.php?action=fetch_activity_byaid");
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(strResult);
					System.out.println("jsonObject:" + jsonObject);
					starttime = jsonObject.getString("starttime");
					place = jsonObject.getString("place");
					content = jsonObject.getString("content");
					name = jsonObject.getString("name");
					// A non-numeric joinnum throws JSONException here, which also skips message 1.
					joinnum = jsonObject.getInt("joinnum");
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void check_isjoin_huodong() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				check_isjoin.put("aid", aid);
				check_isjoin.put("uid", uid);
				strcheck_join = HttpTools.getData(check_isjoin,
						"http://test.campus.example/service/v22/appactivityservice.php?action=get_uaid_by_uid_and_aid");
				try {
					jsonObject = new JSONObject(strcheck_join);
					username = jsonObject.getString("uname");
					if (!username.equals("")) {
						handler.sendEmptyMessage(3);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	JSONObject jsonObject = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				basic_starttime.setText(starttime);
				basic_place.setText(place);
				// Converted to text because setText(int) would treat the number as a string
				// resource id.
				basic_renshu.setText(Integer.toString(joinnum));
				basic_club.setText(name);
				basic_context.setText("活动介绍：" + content);
				get_people_info();

			} else if (msg.what == 2) {
				Toast.makeText(getActivity(), message, 500).show();
			} else if (msg.what == 3) {
				basic_button.setBackgroundResource(R.color.gray);
			}
			super.handleMessage(msg);
		};
	};

	Map<String, String> check_isjoin = new HashMap<String, String>();
	Map<String, String> people_info = new HashMap<String, String>();
	Map<String, String> enroll_huodong = new HashMap<String, String>();
}
