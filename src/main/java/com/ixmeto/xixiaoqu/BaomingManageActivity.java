/*
 * Shows the sign-up list for one event, whose id arrives as the "aid" intent extra. onCreate binds
 * the views and calls gethuodong_info, whose worker thread fetches the event record, stores its
 * fields and posts message 2. The handler then fills the header and starts initbaominglist, whose
 * thread builds baominglist and posts message 1 so the handler can count and show the entries.
 * Because initbaominglist is started only from the message 2 branch, the list request always
 * follows a parsed event record. Either request posts HandlerConstants.ERROR when the response is
 * "error" or is not valid JSON.
 */
package com.ixmeto.xixiaoqu;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmeto.xixiaoqu.adapter.BaomingManageAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.entity.BaomingXinxi;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.Options;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaomingManageActivity extends Activity{
	
	ListView baominglistview;
	ArrayList<BaomingXinxi> baominglist;
	BaomingManageAdapter baomingadapter;
	CircularImage baoming_huodong_icon;
	
	private String aid;   //获取活动的aid
	
	ImageView baomingmanage_back;
	TextView baoming_huodong_name;
	TextView baoming_renshu;
	TextView count_renshu;
	TextView renshu;
	
	protected ProgressBar mProgressBar;
	
	String thumb;
	
	String title;
	String dtemplate;
	/**
	 * joinnum holds the number of entries in the record's users array, while countnum holds the
	 * record's joinnum value, which the header treats as a limit with 0 meaning none.
	 */
	int joinnum;
	int countnum;
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views that the worker threads must not.
	 */
	Handler handler = new Handler(){
		
		public void handleMessage (Message msg)          
        {  
			if(msg.what == 1){
				
				mProgressBar.setVisibility(View.GONE);
				
				// This count comes from the second request's list, so it can differ from renshu,
				// which counts the users array of the first request.
				baoming_renshu.setText(Integer.toString(baominglist.size()));
								
				baomingadapter = new BaomingManageAdapter(BaomingManageActivity.this, baominglist);
				baominglistview.setAdapter(baomingadapter);
			}else if(msg.what == 2){
				
				// Starting the list request here keeps it after a successful event fetch; if the
				// event fetch fails, no list is requested.
				initbaominglist();
				
				
				// An empty thumb falls back to a bundled asset named after dtemplate, e.g.
				// dtemplate "t1" opens "t1.png"; a missing asset only prints the IOException and
				// leaves the icon as it was.
				if(thumb.equals("")){
					AssetManager asm = getAssets();
					InputStream is;
					try {
						is = asm.open(dtemplate + ".png");
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						
						baoming_huodong_icon.setImageBitmap(bitmap);
						
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					ImageLoader imageLoader = ImageLoader.getInstance();
					DisplayImageOptions options = Options.getListOptions();
					// A non-empty thumb is treated as a file name under the server's activity
					// attachment path and loaded asynchronously into the icon.
					String huodong_image_url = "http://test.campus-app.example/data/attachment/activity/"+thumb;
					imageLoader.displayImage(huodong_image_url, baoming_huodong_icon, options);
				}
									
				baoming_huodong_name.setText(title);
				
				renshu.setText(Integer.toString(joinnum));
				String countrenshu = Integer.toString(countnum);
				// A countnum of 0 shows the fixed no-limit label; any other value, e.g. 30, is
				// shown as "30".
				if(countrenshu.equals("0")){
					count_renshu.setText("不限");
				}else{
					count_renshu.setText(countrenshu);
				}
				
			}else if(msg.what == HandlerConstants.ERROR){
				mProgressBar.setVisibility(View.GONE);
				
				// Duration 1 is the value of Toast.LENGTH_LONG.
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！", 1).show();
			}
			super.handleMessage(msg);
        }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoming_manage);
		
		aid = getIntent().getStringExtra("aid");
		
		baoming_huodong_icon = (CircularImage) findViewById(R.id.baoming_huodong_icon);
		
		renshu = (TextView) findViewById(R.id.renshu);
		count_renshu = (TextView) findViewById(R.id.count_renshu);
		baoming_renshu = (TextView) findViewById(R.id.baoming_renshu);
		
		baoming_huodong_name = (TextView) findViewById(R.id.baoming_huodong_name); //显示活动名字
		
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_baoming);
		
		baomingmanage_back = (ImageView) findViewById(R.id.baomingmanage_detail_back);
		baominglistview = (ListView) findViewById(R.id.baominglistview);
		baomingmanage_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		gethuodong_info();
	}
	
	
	private void gethuodong_info(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> info = new HashMap<String, String>();
				info.put("aid", aid);
				
				// The blocking network call runs on this worker thread; only a response of exactly
				// "error" is treated as a failed request.
				String infoResult = HttpTools.getData(info, "http://test.campus-app.example/service/appactivityservice.php?action=fetch_activity_byaid");  
				if(infoResult.equals("error")){
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}else{
					
					try {
						JSONObject jsonObject = new JSONObject(infoResult);
						title = jsonObject.getString("title");
						countnum = jsonObject.getInt("joinnum");
												
						thumb = jsonObject.getString("thumb");
						dtemplate = jsonObject.getString("dtemplate");
		                JSONArray jsonArray = jsonObject.getJSONArray("users");
		                joinnum = jsonArray.length();
		                
		                handler.sendEmptyMessage(2);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				}
			}
		}).start();
	}
	
	private void initbaominglist(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> baoming = new HashMap<String, String>();
				baoming.put("aid", aid);
				
				String baomingResult = HttpTools.getData(baoming, "http://test.campus-app.example/service/appactivityservice.php?action=fetch_all_activity_users_by_level");  
				if(baomingResult.equals("error")){
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}else{
					
					baominglist = new ArrayList<BaomingXinxi>();
					try {
						JSONArray jsonArray = new JSONArray(baomingResult);
						for (int i = 0; i < jsonArray.length(); i++) {
							BaomingXinxi bmxinxi = new BaomingXinxi();
							JSONObject json = jsonArray.getJSONObject(i);
							// Each user object must carry realname, mobile, gender and qq; if any
							// key is missing, getString throws and the whole list is reported as
							// an error rather than shown in part.
							bmxinxi.setBaoming_name(json.getString("realname"));
							bmxinxi.setBaoming_mobile(json.getString("mobile"));
							bmxinxi.setBaoming_gender(json.getString("gender"));
							bmxinxi.setBaoming_qq(json.getString("qq"));
							baominglist.add(bmxinxi);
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
	
	
}
