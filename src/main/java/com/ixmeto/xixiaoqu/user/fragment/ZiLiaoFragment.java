/*
 * Shows the profile of the user whose id is stored under "userid" in the "userid" preferences
 * file. onCreateView inflates and binds the layout once, then calls initUserInfo. initUserInfo
 * fetches the profile on a worker thread, stores the parsed values in fields, and posts a message
 * to the handler. The handler fills the views, showing "未填写" for missing values and preferring a
 * saved mark name for contacts. Tapping the mark name opens EditNameActivity for contacts, and
 * onActivityResult stores the edited name.
 */
package com.ixmeto.xixiaoqu.user.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.EditNameActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.XixiaoquApp;
import com.ixmeto.xixiaoqu.XixiaoquDataHolder;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.utils.BirthdayToStar;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZiLiaoFragment extends Fragment {
	protected ProgressBar mProgressBar;
	String ouid;
	/**
	 * Nothing in the code shown sets this to false, so the nickname row is always made visible.
	 */
	boolean isfriend = true;
	private ImageView toRight;
	LinearLayout user_nicheng;
	private SharedPreferences userPrefs;
	private SharedPreferences shared;
	String uid,nickName, n;
	TextView xueYuanNameView, schoolNameView, nickNameView,xingzuoView,ageView, entranceTimeView;
	TextView markNameView;
	String  phone, sname, sdname, entrance, birthday,birthyear,birthmonth,strbirthday,scid;
	/**
	 * The inflated layout is cached, so later onCreateView calls reuse the same widgets and the
	 * data already loaded instead of fetching again.
	 */
	View view;
	int year, month, day;
	int old;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The fetch can finish after the fragment is detached; this check keeps the
				// handler from touching views or the activity at that point.
				if (ZiLiaoFragment.this.isAdded()) {
				mProgressBar.setVisibility(View.GONE);
				if(sname != null && !sname.isEmpty()) {
					schoolNameView.setText(sname);
				} else {
					schoolNameView.setText("未填写");
				}
				
				if(sdname != null && !sdname.isEmpty()) {
					xueYuanNameView.setText(sdname);
				} else {
					xueYuanNameView.setText("未填写");
				}
				
				
				if(nickName != null && !nickName.isEmpty()) {
					nickNameView.setText(nickName);
					markNameView.setText(nickName);
				} else {
					nickNameView.setText("未填写");
					markNameView.setText("未填写");
				}

				// For contacts, a non-empty entry in markUserList replaces the nickname just
				// written to markNameView.
				if (XixiaoquApp.getInstance().getContactList()
						.containsKey(ouid)) {
					if (XixiaoquDataHolder.markUserList.get(ouid) != null
							&& XixiaoquDataHolder.markUserList.get(ouid).isEmpty() == false) {
						markNameView.setText(XixiaoquDataHolder.markUserList
								.get(ouid));
					}
				}

				
				Calendar cal = Calendar.getInstance();
				year=cal.get(Calendar.YEAR);
				month=cal.get(Calendar.MONTH);
				day=cal.get(Calendar.DATE);
				
				// Age is the current year minus the birth year, ignoring month and day, so it runs
				// one year high until the birthday passes.
				if(!birthyear.equals("0")){
					old = year-Integer.parseInt(birthyear);
					ageView.setText(old + "岁");
				}else{
					ageView.setText("未填写");
				}
				// initUserInfo turns an entrance of "0" into "", so that value also shows the
				// placeholder.
				if(entrance.equals("")){
					entranceTimeView.setText("未填写");
				}else{
					entranceTimeView.setText(entrance+"年");
				}
				
				
				// The constellation needs both month and day; either one "0" hides it.
				if(birthmonth.equals("0") || birthday.equals("0")){
					xingzuoView.setText("未填写");
				}else{
					String n  = BirthdayToStar.date2Constellation(birthmonth, birthday);
					xingzuoView.setText(n);
				}
				}
				
			} else if (msg.what == HandlerConstants.ERROR && ZiLiaoFragment.this.isAdded()){
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(ZiLiaoFragment.this.getActivity(), "您的网络连接出现异常，请检查！", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and starts the fetch; later calls skip straight to
		// detaching and returning the cached view.
		if(view == null){
			view = inflater.inflate(R.layout.ziliao_fragment, null);
			uid = SharedPreferencesTools.getInstance(getActivity()).getValue(
					"uid");
			userPrefs = getActivity()
					.getSharedPreferences("userid", Context.MODE_PRIVATE);
			// ouid is the profile being viewed, while uid is the signed-in user read from
			// SharedPreferencesTools.
			ouid = userPrefs.getString("userid", "");

			System.out.println("----");
			System.out.println("--ouid=--" + ouid);
			System.out.println("----");
			toRight = (ImageView) view.findViewById(R.id.toRight);

			mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			user_nicheng = (LinearLayout) view
					.findViewById(R.id.ll_user_nickname);
			nickNameView = (TextView) view
					.findViewById(R.id.userinfo_nickname);
			markNameView = (TextView) view.findViewById(R.id.markName);

			// Only contacts may edit the mark. Request code 100 is the one onActivityResult checks
			// for.
			markNameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (XixiaoquApp.getInstance().getContactList()
							.containsKey(ouid)) {
						Intent intent = new Intent(getActivity(),
								EditNameActivity.class);
						intent.putExtra("markEdit", true);
						intent.putExtra("ouid", ouid);
						startActivityForResult(intent, 100);
					} else {
						Toast.makeText(getActivity(), "你们还不是好友，快去加好友吧",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			if (isfriend == true) {
				user_nicheng.setVisibility(View.VISIBLE);
			}
			// An empty uid is replaced with "-1".
			if(uid == null || uid.isEmpty()) {
				uid = "-1";
			}
			
			schoolNameView = (TextView) view
					.findViewById(R.id.myselfinfo_school);
			xueYuanNameView = (TextView) view
					.findViewById(R.id.myselfinfo_xueyuan);
			entranceTimeView = (TextView) view
					.findViewById(R.id.myselfinfo_ruxuetime);
			xingzuoView = (TextView) view
					.findViewById(R.id.tv_user_xingzuo);
			ageView = (TextView) view.findViewById(R.id.tv_user_age);
			// The fetch starts only after every view the handler writes to has been bound.
			initUserInfo();
			String currentUid = SharedPreferencesTools.getInstance(getActivity()).getValue("uid");
			// The stored value is read again here because uid may already have been replaced with
			// "-1". An empty value hides the whole mark-name row.
			if(currentUid.isEmpty()) {
				LinearLayout markNameField = (LinearLayout)view.findViewById(R.id.markLayout);
				markNameField.setVisibility(View.GONE);
			}
		}
		// A cached view can still belong to its old container. Adding it to a new parent without
		// removing it first throws IllegalStateException.
		ViewGroup p = (ViewGroup)view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}
	
	/**
	 * Fields are assigned on the worker thread, and message 1 is sent only after all of them are
	 * set. "error" sends 111. A JSON parse failure also sends 111.
	 */
	public void initUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> InitInfo = new HashMap<String, String>();
				// The request asks for ouid's profile, not uid's.
				InitInfo.put("uid", ouid);
				String allinfoUrl = "http://test.example/service/v22/appuserservice.php?action=get_personal_info_activity_group";
				String allinfoResult = HttpTools.getData(InitInfo, allinfoUrl);
				if (allinfoResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					JSONObject jsonobject;
					try {
						jsonobject = new JSONObject(allinfoResult);
						System.out.println("----");
						System.out.println("--jsonobject=--" + jsonobject);
						System.out.println("----");
						scid = jsonobject.getString("scid");
						sname = jsonobject.getString("sname");
						sdname = jsonobject.getString("sdname");
						entrance = jsonobject.getString("entrance");
						nickName = jsonobject.getString("nickname");
						// A "0" entrance year is turned into "" so that the handler's empty check
						// catches it.
						if (entrance.equals("0")) {
							entrance = "";
						}
						birthday = jsonobject.getString("birthday");
						birthyear = jsonobject.getString("birthyear");
						birthmonth = jsonobject.getString("birthmonth");
						// When birthyear is "0", strbirthday stays empty; otherwise it joins year,
						// month and day with hyphens and no zero padding.
						if(birthyear.equals("0")) {
						strbirthday = "";	
						} else {
						strbirthday = birthyear + "-" + birthmonth + "-" + birthday;	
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must be 100. The new mark goes into the shared
		// markUserList so that later handler runs keep it.
		if (requestCode == 100 && resultCode == 100) {
			String markName = data.getStringExtra("editnickname");
			markNameView.setText(markName);
			XixiaoquDataHolder.markUserList.put(ouid, markName);
		}
	}
}
