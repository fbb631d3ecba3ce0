/*
 * Lets the user pick a school from a nearby list or by name search. The choice is saved in the
 * "school_shared" preferences and returned to the caller with ARESULT_SELECTE_SCHOOL_CODE. Each
 * location fix starts requestAddressInfo on a new thread, which fetches the nearby schools,
 * computes distances, sorts them ascending and posts message 1. Every change to the search text
 * starts initchecklistschool on its own thread, which posts message 2 with the matches. The
 * main-thread handler installs the adapters or shows a network-error toast, and tapping the search
 * field swaps the two panes.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixmeto.xixiaoqu.adapter.CheckSchoolAdapter;
import com.ixmeto.xixiaoqu.adapter.CheckSchoolBynameAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.School;
import com.ixmeto.xixiaoqu.utils.Distance;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquContants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckSchoolActivity extends BaseActivity implements View.OnClickListener {
	private ImageView chaxuanschool;
	private EditText checkschool;
	private ListView fujinlistview, check_schoollistview;
	protected ProgressBar mProgressBar;
	/**
	 * listschool is rebuilt by the location thread and then read by the handler and the nearby
	 * item click. checklist is replaced only on the main thread, from message 2.
	 */
	ArrayList<School> listschool, checklist;
	String action_school_byname = "http://test.campus.example/service/v22"
					+ "/appschoolservice.php?action=get_schools_bylbs";
	String action_search_byname = "http://test.campus.example/service/v22" + "/appschoolservice.php?action=search_by_name";
	private String addressInfos;
	/**
	 * Passed to the location client in InitLocation together with the "gcj02" coordinate type
	 * below.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	/**
	 * Written by the location callback and read as strings by the request thread.
	 */
	double lontitude, latitude;
	CheckSchoolAdapter adapter;
	CheckSchoolBynameAdapter BynameAdapter;
	/**
	 * Reused across nearby requests; each request overwrites longitude and latitude.
	 */
	Map<String, String> params = new HashMap<String, String>();
	RelativeLayout fujinschool;
	LinearLayout xuanzeschool;
	/**
	 * True while the nearby pane is visible and the search pane hidden.
	 */
	boolean checked = true;
	FrameLayout checkschool_back;
	double distance;
	public int scid;
	public String sname;
	SharedPreferences school_shared;
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_school);
		school_shared = getSharedPreferences("school_shared",
						android.content.Context.MODE_PRIVATE);
		mLocationClient = new LocationClient(getApplicationContext());// 声明LocationClient类
		mMyLocationListener=new MyLocationListener();
		// Registered and configured before start so fixes reach the listener with the chosen
		// options.
		mLocationClient.registerLocationListener(mMyLocationListener);// 注册监听函数
		InitLocation();
		mLocationClient.start();
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_school);
		chaxuanschool = (ImageView) findViewById(R.id.chaxuanschool);
		fujinschool = (RelativeLayout) findViewById(R.id.fujinschool);
		xuanzeschool = (LinearLayout) findViewById(R.id.xuanzeschool);

		fujinlistview = (ListView) findViewById(R.id.checkschool_fujin_school);
		check_schoollistview = (ListView) findViewById(R.id.xuanze_school);
		checkschool_back = (FrameLayout) findViewById(R.id.checkschool_back);
		checkschool = (EditText) findViewById(R.id.checkschool);
		// Fires on every text change, so each keystroke launches a separate search request.
		checkschool.addTextChangedListener(mTextWatcher);

		checkschool.setOnClickListener(this);
		checkschool_back.setOnClickListener(this);
		chaxuanschool.setOnClickListener(this);
		fujinlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores scid as a string in both the result intent and the preferences. commit
				// writes synchronously before finish closes the screen.
				scid = listschool.get(position).getScid();
				sname = listschool.get(position).getSname();
				Intent data = new Intent();
				data.putExtra("scid", Integer.toString(scid));
				data.putExtra("sname", sname);
				SharedPreferences.Editor schooleditor = school_shared.edit();
				schooleditor.putString("scid", Integer.toString(scid));
				schooleditor.putString("sname", sname);
				schooleditor.commit();
				setResult(XixiaoquContants.ARESULT_SELECTE_SCHOOL_CODE, data);
				finish();
			}
		});

		check_schoollistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same hand-back as the nearby list, but reading from the search results in
				// checklist.
				scid = checklist.get(position).getScid();
				sname = checklist.get(position).getSname();
				Intent data = new Intent();
				data.putExtra("scid", Integer.toString(scid));
				data.putExtra("sname", sname);
				SharedPreferences.Editor schooleditor = school_shared.edit();
				schooleditor.putString("scid", Integer.toString(scid));
				schooleditor.putString("sname", sname);
				schooleditor.commit();
				setResult(XixiaoquContants.ARESULT_SELECTE_SCHOOL_CODE, data);
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.checkschool_back: {
				finish();
			}
				break;

			case R.id.checkschool: {
				// Each tap flips the flag and swaps which of the two panes is visible.
				if (checked) {
					fujinschool.setVisibility(View.INVISIBLE);
					xuanzeschool.setVisibility(View.VISIBLE);
					checked = false;
				} else {
					fujinschool.setVisibility(View.VISIBLE);
					xuanzeschool.setVisibility(View.INVISIBLE);
					checked = true;
				}
			}
				break;

			default:
				break;
		}
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置返回的坐标类型
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onStop() {
		// Stops location updates when the screen leaves view.
		mLocationClient.stop();
		super.onStop();
	}

	/**
	 * 获取当前位置的学校
	 */
	public void requestAddressInfo() {
		new Thread(new Runnable() {
			public void run() {
				// The current coordinates are sent as decimal strings and parsed back for the
				// distance calculation.
				String jingdu = String.valueOf(lontitude);
				String weidu = String.valueOf(latitude);
				params.put("longitude", jingdu);
				params.put("latitude", weidu);
				addressInfos = HttpTools.getData(params, action_school_byname);
				// A response of "error" is treated as a network failure and reported with message
				// ERROR.
				if (addressInfos.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					try {
						listschool = new ArrayList<School>();
						JSONArray jsonArray = new JSONArray(addressInfos);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							School sc = new School();

							// The two values of geohashvalue go to Distance.GetDistance after the
							// current coordinates, with index 1 first and index 0 second.
							JSONArray geohashArray = jsonObject2.getJSONArray("geohashvalue");
							for(int j = 0;j < 2; j++) {
								double a = geohashArray.getDouble(0);
								double b = geohashArray.getDouble(1);
								distance = Distance.GetDistance(Double.valueOf(jingdu), Double.valueOf(weidu), b, a);
							}

							// Every school gets the distance computed for its own geohashvalue in
							// this iteration.
							sc.setDistance(distance);
							sc.setScid(jsonObject2.getInt("scid"));
							sc.setSname(jsonObject2.getString("sname"));
							listschool.add(sc);
						}

						//对集合listschool根据distance排序
						Comparator<School> comp = new Comparator<School>() {
							@Override
							public int compare(School lhs, School rhs) {
								if (lhs.getDistance() < rhs.getDistance()) {
									return -1;
								} else if (lhs.getDistance() > rhs.getDistance()) {
									return 1;
								} else return 0;
							}
						};
						Collections.sort(listschool, comp);

						// Message 1 carries no payload; the handler reads the listschool field
						// directly.
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						// A JSON error is printed and reported with ERROR, which hides the
						// progress bar.
						e.printStackTrace();
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				}
			}
		}).start();
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2,
															int arg3) {
			initchecklistschool(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
																	int arg3) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Shared by all search threads. The put and the copy happen under one lock, so each request
	 * sends the name its own thread wrote.
	 */
	Map<String, String> Checklistschool = new HashMap<String, String>();

	public void initchecklistschool(final String checkschoolname) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				Map<String, String> query;
				synchronized (Checklistschool) {
					Checklistschool.put("scname", checkschoolname);
					query = new HashMap<String, String>(Checklistschool);
				}
				String search_by_name = HttpTools
								.getData(query, action_search_byname);
				if (search_by_name.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					try {
						ArrayList<School> found = new ArrayList<School>();
						JSONArray jsonArray = new JSONArray(search_by_name);

						for (int i = 0; i < jsonArray.length(); i++) {
							School byname_school = new School();
							JSONObject search_school_json = jsonArray.getJSONObject(i);

							int sid = search_school_json.getInt("scid");
							byname_school.setScid(sid);
							// The search response names the field "scname", while the nearby
							// response uses "sname".
							String name = search_school_json.getString("scname");
							byname_school.setSname(name);
							found.add(byname_school);
						}
						// The list travels in the message object, so the handler shows the results
						// of whichever search finishes last.
						handler.obtainMessage(2, found).sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				}
			}
		}).start();
	}

    /*
        定位请求回调接口
        定位请求回调函数,这里面会得到定位信息
        */

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every fix replaces the stored coordinates and triggers a new nearby request.
			latitude = location.getLatitude();
			lontitude = location.getLongitude();
			requestAddressInfo();
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there even though the background threads
	 * post to it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 shows the sorted nearby list; message 2 shows search results. ERROR hides
			// the progress bar and shows a long toast asking the user to check the network.
			if (msg.what == 1) {
				mProgressBar.setVisibility(View.GONE);
				adapter = new CheckSchoolAdapter(CheckSchoolActivity.this, listschool);
				fujinlistview.setAdapter(adapter);
			} else if (msg.what == 2) {
				mProgressBar.setVisibility(View.GONE);
				checklist = (ArrayList<School>) msg.obj;
				BynameAdapter = new CheckSchoolBynameAdapter(CheckSchoolActivity.this, checklist);
				check_schoollistview.setAdapter(BynameAdapter);
			} else if (msg.what == HandlerConstants.ERROR) {
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！", Toast.LENGTH_LONG).show();
			}
			super.handleMessage(msg);
		}
	};

}
