/*
 * Lists the activities of one group, identified by the fid extra, and opens the management screen
 * for the activity the user taps. onCreate fills the header with the group icon and title from
 * intent extras, then inithuodongmanage fetches and parses the list on a worker thread. The worker
 * posts 1 or ERROR to the handler, which on the main thread hides the progress bar and either
 * attaches the adapter or shows a toast. onItemClick copies the tapped activity's fields and the
 * stored uid into an intent for ActivityManagement.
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

import com.ixmeto.xixiaoqu.adapter.HuodongManageAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.HuodongManage;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuodongManageActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView huodongmanagelistview;
	private ImageView huodong_manage_back;
	protected ProgressBar mProgressBar;
	HuodongManageAdapter huodongmanageadapter;
	private TextView tipView;
	private ImageView forumImageView;

	/**
	 * Group id from the starting intent, sent as the only request parameter.
	 */
	private String fid;
	/**
	 * Created by the worker thread just before parsing; until then it is null. Items can only be
	 * tapped after message 1 has attached the adapter built from this same list.
	 */
	ArrayList<HuodongManage> huodongmanagelist;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The tip text is shown only when the server returned an empty array, so an empty
			// screen still explains itself.
			if (msg.what == 1) {
				if (huodongmanagelist.isEmpty()) {
					tipView.setVisibility(View.VISIBLE);
				} else {
					tipView.setVisibility(View.GONE);
				}
				mProgressBar.setVisibility(View.GONE);
				huodongmanageadapter = new HuodongManageAdapter(
						getApplicationContext(), huodongmanagelist);
				huodongmanagelistview.setAdapter(huodongmanageadapter);
			} else if (msg.what == HandlerConstants.ERROR) {
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！", 500)
						.show();
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_manage);
		Intent intent = getIntent();
		fid = intent.getStringExtra("fid");
		huodongmanagelistview = (ListView) findViewById(R.id.huodong_manage_VIP);
		huodongmanagelistview.setOnItemClickListener(this);
		huodong_manage_back = (ImageView) findViewById(R.id.huodong_manage_back);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_huodong);

		huodong_manage_back.setOnClickListener(this);
		forumImageView = (ImageView) findViewById(R.id.shetuan_icon);
		// 获取社团头像
		String icon = intent.getStringExtra("icon");
		// The icon extra is appended to the group attachment base path to form the image address.
		XixiaoquUtils.displayGroupImage("http://test.campus-app.example/data/attachment/group/" + icon, forumImageView);
		// 获取社团名称并绑定
		String forumTitle = intent.getStringExtra("title");
		TextView forumName = (TextView) findViewById(R.id.shetuan_manage_name);
		forumName.setText(forumTitle);
		tipView = (TextView) findViewById(R.id.tipView);
		inithuodongmanage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.huodong_manage_back:
			finish();
			break;
		default:
			break;
		}

	}

	// 加载VIP活动管理的数据
	private void inithuodongmanage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> huodonglist = new HashMap<String, String>();
				huodonglist.put("fid", fid);
				String huodongResult = HttpTools
						.getData(huodonglist,
								"http://test.campus-app.example/service/v22/appactivityservice.php?action=fetch_activities_by_fid");
				// Only the literal "error" counts as a failure here; an empty body reaches the
				// JSON parser, throws, and ends in the same ERROR message.
				if (huodongResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					huodongmanagelist = new ArrayList<HuodongManage>();
					try {
						JSONArray jsonArray = new JSONArray(huodongResult);
						// Each element needs all nine keys, with matchflag read as an int and the
						// rest as strings. One missing key throws and posts ERROR, so the adapter
						// is never attached, even for the rows parsed before it.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							HuodongManage hdm = new HuodongManage();
							hdm.setAid(json.getString("aid"));
							hdm.setTitle(json.getString("title"));
							hdm.setJoinnum(json.getString("joinnum"));
							hdm.setThumb(json.getString("thumb"));
							hdm.setCid(json.getString("cid"));
							hdm.setDtemplate(json.getString("dtemplate"));
							hdm.setAttendnum(json.getString("attendnum"));
							hdm.setStartTime(json.getString("starttime"));
							hdm.setMatchFlag(json.getInt("matchflag"));
							huodongmanagelist.add(hdm);
						}
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				}
			}
		}).start();
	}

	// 点击其中一个活动则进入到活动管理中去
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position indexes huodongmanagelist directly, because the adapter was built from that
		// same list in the same order.
		Intent intent = new Intent();
		intent.putExtra("aid", huodongmanagelist.get(arg2).getAid());
		SharedPreferencesTools sp = SharedPreferencesTools.getInstance(this);
		// The current user id comes from shared preferences rather than from this screen's intent.
		intent.putExtra("userid", sp.getValue("uid"));
		intent.putExtra("title", huodongmanagelist.get(arg2).getTitle());
		intent.putExtra("imageURl", huodongmanagelist.get(arg2).getThumb());
		intent.putExtra("startTime", huodongmanagelist.get(arg2).getStartTime());
		intent.putExtra("dtemplate", huodongmanagelist.get(arg2).getDtemplate());
		intent.putExtra("cid", huodongmanagelist.get(arg2).getCid());
		intent.putExtra("matchflag", huodongmanagelist.get(arg2).getMatchFlag());
		intent.setClass(this, ActivityManagement.class);
		startActivity(intent);
	}
}
