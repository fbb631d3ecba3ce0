/*
 * Loads one activity's details and its sign-up list on two background threads started together in
 * onCreate. Each thread posts an integer code to a shared main-thread Handler. Results travel
 * through fields that the worker threads write and handleMessage reads: the info thread fills
 * title, countnum, thumb, dtemplate and joinnum, then posts 2, and the list thread fills
 * baominglist, then posts 1. Code 2 picks the background from a bundled asset, or, when thumb is
 * non-empty, from a third thread that downloads it and posts 7. Codes 999 and ERROR hide the
 * spinner and show a network-error toast.
 */
package com.ixmeto.xixiaoqu;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.adapter.BaomingManageAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.BaomingXinxi;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one activity's name, its background, its sign-up count and limit and its list of sign-ups,
 * selected by the "aid" intent extra.
 */
public class ActivityApplyManageActivity extends BaseActivity{
	RelativeLayout activity_detail;
	ImageView baomingmanage_back;
	BaomingManageAdapter baomingadapter;
	String title, thumb;
	ListView baominglistview;
	ArrayList<BaomingXinxi> baominglist;
	TextView baoming_huodong_name, renshu, count_renshu, baoming_renshu;
	/**
	 * Written by the download thread in getCustomImageBitmap and read only when message 7 arrives.
	 */
	protected Bitmap activiteImageBitMap;
	private String aid;
	String dtemplate;
	/**
	 * joinnum is the length of the reply's users array. countnum holds the reply's joinnum field
	 * and is shown as the limit.
	 */
	int joinnum,countnum;
	protected ProgressBar mProgressBar;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoming_manage);
		
		// aid is the only parameter of both requests. It is null if the extra is absent.
		aid = getIntent().getStringExtra("aid");
		activity_detail = (RelativeLayout) findViewById(R.id.activity_detail);
		baoming_huodong_name = (TextView) findViewById(R.id.baoming_huodong_name);
		renshu = (TextView) findViewById(R.id.renshu);
		count_renshu = (TextView) findViewById(R.id.count_renshu);
		baoming_renshu = (TextView) findViewById(R.id.baoming_renshu);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_baoming);
		baomingmanage_back = (ImageView) findViewById(R.id.baomingmanage_detail_back);
		baominglistview = (ListView)findViewById(R.id.baominglistview);
		
		baomingmanage_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Both requests run at the same time, so messages 1 and 2 can arrive in either order. Each
		// case updates only its own views.
		initActivityInfo();
		// Shows the spinner while the requests run; messages 1 and 111 hide it.
		mProgressBar.setVisibility(View.VISIBLE);
		initApplylist();
	}
	
	
	private void initActivityInfo(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> info = new HashMap<String, String>();
				info.put("aid", aid);
				String infoResult = HttpTools
						.getData(
								info,
								"http://test.host.example/service/v22/appactivityservice.php?action=fetch_activity_byaid");
				// A reply of exactly "error" is treated as a failed request and reported as
				// ERROR.
				if (infoResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(infoResult);
						title = jsonObject.getString("title");
						// The reply's joinnum field becomes the cap shown beside the count, not
						// the count itself.
						countnum = jsonObject.getInt("joinnum");
						thumb = jsonObject.getString("thumb");
						dtemplate = jsonObject.getString("dtemplate");
						JSONArray jsonArray = jsonObject.getJSONArray("users");
						// The count comes from the users array, so three users shows 3 even if the
						// reply's joinnum is 50.
						joinnum = jsonArray.length();
						handler.sendEmptyMessage(2);					
					} catch (JSONException e) {
						// 999 is handled the same way as ERROR, hiding the spinner and showing the
						// toast.
						handler.sendEmptyMessage(999);
						e.printStackTrace();
					}				
				}
			}
		}).start();
		
	}
	
	private void initApplylist(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> baoming = new HashMap<String, String>();
				baoming.put("aid", aid);
				String baomingResult = HttpTools
						.getData(
								baoming,
								"http://test.host.example/service/v22/appactivityservice.php?action=fetch_all_activity_users_by_level");
				if (baomingResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					// A fresh list is built for each request, and the handler reads it only after
					// message 1.
					baominglist = new ArrayList<BaomingXinxi>();
					try {
						JSONArray jsonArray = new JSONArray(baomingResult);
						for (int i = 0; i < jsonArray.length(); i++) {
							BaomingXinxi bmxinxi = new BaomingXinxi();
							JSONObject json = jsonArray.getJSONObject(i);
							bmxinxi.setBaoming_name(json.getString("realname"));
							bmxinxi.setBaoming_mobile(json.getString("mobile"));
							bmxinxi.setBaoming_gender(json.getString("gender"));
							bmxinxi.setBaoming_qq(json.getString("qq"));
							baominglist.add(bmxinxi);
						}   
						// Sent only after every entry parses. A missing field in any entry
						// abandons the whole list, and ERROR is sent instead.
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						handler.sendEmptyMessage(HandlerConstants.ERROR);
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Created during construction, so it runs on the main thread. Every view update happens here,
	 * and the worker threads only post codes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mProgressBar.setVisibility(View.GONE);
				baomingadapter = new BaomingManageAdapter(
						ActivityApplyManageActivity.this, baominglist);
				baominglistview.setAdapter(baomingadapter);				
				// The number shown is the parsed list's size, so an empty array shows 0 over an
				// empty list.
				baoming_renshu.setText(Integer.toString(baominglist.size()));
				break;
			case 2:			
				// An empty thumb falls back to the bundled asset named dtemplate plus ".png", so
				// dtemplate "t1" opens t1.png. A missing asset only prints the stack trace and
				// leaves the background unchanged.
				if(thumb.equals("")){
					AssetManager asm = getAssets();
					try {
						InputStream is = asm.open(dtemplate + ".png");
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						activity_detail.setBackground(new BitmapDrawable(getResources(), bitmap));
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}	
				}else{				
					getCustomImageBitmap();
					
				}
				baoming_huodong_name.setText(title);
				renshu.setText(Integer.toString(joinnum));
				// A countnum of 0 means no limit and shows 不限. Any other value shows as a number,
				// so 50 shows "50".
				count_renshu.setText(countnum == 0 ? "不限" : Integer.toString(countnum));
				break;
			case 7:
				activity_detail.setBackground(new BitmapDrawable(getResources(), activiteImageBitMap));
				break;
			case 999:
			case HandlerConstants.ERROR:
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！", Toast.LENGTH_LONG).show();
				break;
			}	
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Downloads thumb from the attachment base URL off the main thread. A null bitmap posts ERROR
	 * instead of 7, so a failed download shows the network-error toast.
	 */
	private void getCustomImageBitmap(){
		new Thread(){
			public void run(){
				// When thumb is null or empty no download happens. The earlier value of
				// activiteImageBitMap then decides between 7 and ERROR.
				if(thumb != null && !thumb.isEmpty()){
					activiteImageBitMap = XixiaoquUtils.getHttpBitmap("http://test.host.example/data/attachment/activity/"+thumb); 
				}
				if(activiteImageBitMap != null){
					handler.sendEmptyMessage(7);
				}else{
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}.start();
	}
}
