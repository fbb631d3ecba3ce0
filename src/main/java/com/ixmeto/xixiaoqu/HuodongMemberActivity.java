/*
 * Loads and shows the members of one activity, with the head count and the male and female share.
 * onCreate reads uid, aid and founder_id from the launching Intent, wires the views and starts
 * initHuodongDetail. That method's worker thread posts aid and uid to the server, parses the users
 * array into memberList and counts male_num. The thread never touches views; it sends what=1 or
 * HandlerConstants.ERROR to handler, which fills the list, the count and the percentages on the
 * main looper. memberList is shared between the thread and the handler, and the handler reads it
 * only after the thread has stopped adding to it.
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

import com.ixmeto.xixiaoqu.adapter.HuodongMemberAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.Member;
import com.ixmeto.xixiaoqu.utils.HttpTools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动成员
 * 
 */
public class HuodongMemberActivity extends BaseActivity implements View.OnClickListener{
	TextView huodong_member_num, huodong_male, huodong_female;  //人数，男比例，女比例
	ImageView huodong_member_back;  //后退
	ListView huodong_member; //成员列表
	HuodongMemberAdapter memberadapter; //成员适配器
	String aid, uid;  //活动ID, 用户ID
	ProgressBar member_progressBar;  //加载
	/**
	 * Filled only by the worker thread in initHuodongDetail; ListView positions index straight
	 * into it, so its order is the adapter's order.
	 */
	List<Member> memberList = new ArrayList<Member>(); //活动成员列表
	/**
	 * Counts members whose gender field is exactly the string "1"; every other gender value ends
	 * up in the female share, which is derived by subtraction.
	 */
	int male_num =  0;  //男性人数
	String founder_id; //群主ID
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_member);

		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		aid = intent.getStringExtra("aid");
		founder_id = intent.getStringExtra("founder_id"); //群组创始人ID
		huodong_member_num = (TextView) findViewById(R.id.huodong_member_num);
		huodong_member_back = (ImageView) findViewById(R.id.huodong_member_back);
		huodong_member_back.setOnClickListener(this);
		
		huodong_male = (TextView) findViewById(R.id.huodong_male);
		huodong_female = (TextView) findViewById(R.id.huodong_female);
		
		huodong_member = (ListView) findViewById(R.id.huodong_member);
		huodong_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(HuodongMemberActivity.this, UserCenter.class);
				// position maps directly onto memberList because handleMessage builds the adapter
				// from that same list.
				intent.putExtra("uid", memberList.get(position).getUid());
				startActivity(intent);

			}});
		
		member_progressBar = (ProgressBar) findViewById(R.id.member_progressBar);

		initHuodongDetail();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.huodong_member_back:
			this.finish();
			break;
		default:
			break;
		}
		
	}
	
	/***
	 * 查询活动信息
	 */
	private void initHuodongDetail(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> huodongdetail = new HashMap<String, String>(); 
				huodongdetail.put("aid", aid);
				huodongdetail.put("uid", uid);  //用户ID
				String strResult = HttpTools.getData(huodongdetail, "http://test.campus.example/service/v22/appactivityservice.php?action=fetch_activity_byaid");
				// HttpTools.getData signals failure with the literal string "error", so any other
				// reply is parsed as JSON; a missing "users" key or member field throws
				// JSONException, and members added before it stay in memberList.
				if(!strResult.equals("error")){
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(strResult);
						JSONArray jsonArray = jsonObject.getJSONArray("users");
						for (int i = 0; i < jsonArray.length(); i++) {
						    JSONObject json = jsonArray.getJSONObject(i); 
						    Member member = new Member();
						    member.setUid(json.getString("uid"));
						    if (json.getString("gender").equals("1")) {
								male_num ++;
							}
						    member.setUsername(json.getString("nickname"));
						    member.setIconPath(json.getString("iconpath"));
						    memberList.add(member);
						}	
					
						// Sent only after every member is parsed; if a JSONException is thrown,
						// ERROR is sent instead.
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				}else {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) { //查询成员
				member_progressBar.setVisibility(View.INVISIBLE);
				memberadapter = new HuodongMemberAdapter(memberList, HuodongMemberActivity.this, founder_id);
				huodong_member.setAdapter(memberadapter);  //显示活动成员
				huodong_member_num.setText(Integer.toString(memberList.size()));
				// Locale.US keeps the decimal point as '.', so Double.valueOf can parse the
				// formatted text back; a comma separator would make it throw
				// NumberFormatException.
				DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));  //保留小数点后1位
				// Skips the percentages for an empty list, which would otherwise divide by a zero
				// size; the two labels then keep their layout text.
				if (!memberList.isEmpty()) {
				// Example: 3 males out of 7 members gives 42.857…, formatted as "42.9" and shown
				// as "42.9%"; 0 males formats through "#.0" to ".0", which parses to 0.0.
				Double male = Double.valueOf(df.format(male_num*100.0/memberList.size()));
				huodong_male.setText(male+"%");
				// The female share is 100 minus the already rounded male share, so the two add to
				// 100; 100 - 42.9 formats to "57.1", which drops the binary error of the
				// subtraction.
				Double female = Double.valueOf(df.format(100 - male));
				huodong_female.setText(female+"%");
				}
			} else if (msg.what == HandlerConstants.ERROR) {
				member_progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(HuodongMemberActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};
}
