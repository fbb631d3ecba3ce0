/*
 * Collects a join request for one group (nickname, department, optional reason, whether the
 * applicant accepts reassignment) and posts it to the group service on a background thread. Worker
 * threads report back only through handler, so view changes and list updates happen on the main
 * thread. On start it also loads the group's members, sorting managers into managerIds and members
 * into male and female candidate lists with backup copies. A successful request notifies the
 * founder and managers on two push accounts. When matchFlag is "1", it also opens a dialog with a
 * randomly drawn member, whom the user can redraw, chat with or close.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.activity.huanxin.ChatActivity;
import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.dialog.XixiaoquMatchDialog;
import com.ixmeto.xixiaoqu.entity.Member;
import com.ixmeto.xixiaoqu.search.holder.GroupsFinderHolder;
import com.ixmeto.xixiaoqu.shetuan.popupwindow.found.Popupwindow_bumen;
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

public class ApplyGroupActivity extends BaseActivity implements View.OnClickListener {

	private TextView joinDepartmentView;
	private EditText joinNickNameEdit;
	private EditText joinReasonEdit;
	private Button joinButton;
	private TextView groupTitleView;
	private ImageView backIcon;
	private CircularImage groupIconImage;
	private CheckBox allowedAjustCheckBox;
	String uid,nickName,fid,icon,title,departmentName;
	String departmentId;
	String reason,founderId;
	boolean checked;

	Map<String, String> joinshetuan = new HashMap<String, String>();
	
	/**
	 * Main-thread handler for worker results: HandlerConstants.ERROR for a failure, 4 for an
	 * accepted request and 5 for a rejected or unreadable one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerConstants.ERROR:
				// arg1 is 1 only when the error came from applyGroup, so only then is the join
				// button re-enabled; the member load and push threads send arg1 0.
				if (msg.arg1 == 1) {
					joinButton.setClickable(true);
				}
				Toast.makeText(ApplyGroupActivity.this, "您的网络出现异常，请检查！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				joinNickNameEdit.setText(nickName);
				break;
			case 4: 
				// 通知会长和管理员审核
				managerIds.add(founderId);
				for (String managerId : managerIds) {
					sendMessageToManager(managerId, ServiceURL.ANDROID_PUSH_ACCOUNT);
					sendMessageToManager(managerId, ServiceURL.IOS_PUSH_ACCOUNT);
				}
				// Only GroupsFragment sets the selection for a visitor's row; other lists leave it null.
				if (GroupsFinderHolder.selectedShetuan != null) {
					GroupsFinderHolder.selectedShetuan.setLevel("1");
				}
				// A candidate is drawn before the dialog is chosen. If the member lists have not
				// arrived or hold no usable genders, currentIndexMember stays null and the plain
				// success toast is shown instead.
				if(matchFlag.equals("1")){
					extractMatchedUser();
				}
				if(matchFlag.equals("1")&&currentIndexMember!=null){
					displayDialog(matchDialog);
					matchDialog.updateMatchedUser(currentIndexMember);
				}else{
					Toast.makeText(getApplicationContext(), "申请成功！", Toast.LENGTH_SHORT).show();
					// Result code 123 is returned on every path that ends a successful request,
					// including the dialog's close and connect buttons.
					setResult(123);
					finish();
				}
				break;
			case 5: 
				// The button was disabled when the request started. A rejection, a network failure
				// or an unreadable reply turns it back on.
				joinButton.setClickable(true);
				Toast.makeText(getApplicationContext(), "申请失败！", Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private String matchFlag;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_shetuan);
		Intent intent=getIntent();
		uid=intent.getStringExtra("uid");
		// gender, read from stored preferences, decides which list extractMatchedUser draws from
		// first.
		nickName = SharedPreferencesTools.getInstance(this).getValue("nickname");
		gender =  SharedPreferencesTools.getInstance(this).getValue("gender");
		fid=intent.getStringExtra("fid");
		icon=intent.getStringExtra("icon");
		title=intent.getStringExtra("title");
		founderId = intent.getStringExtra("founderId");
		matchFlag = intent.getStringExtra("matchFlag");
		groupTitleView=(TextView) findViewById(R.id.join_shetuan_title);
		groupTitleView.setText(title);
		joinDepartmentView = (TextView) findViewById(R.id.join_bumen);

		joinNickNameEdit = (EditText) findViewById(R.id.join_realname);
		joinNickNameEdit.setText(nickName);
		
		joinReasonEdit = (EditText) findViewById(R.id.join_liyou);
		backIcon=(ImageView) findViewById(R.id.shetuan_join_back);
		joinButton = (Button) findViewById(R.id.shetuan_join_ok);
		
		groupIconImage = (CircularImage) findViewById(R.id.shetuan_join_icon);
		// The group icon URL is the attachment base path with the icon name from the intent
		// appended.
		XixiaoquUtils.displayGroupImage("http://test.service.example/data/attachment/group/"+icon,groupIconImage);
		allowedAjustCheckBox = (CheckBox) findViewById(R.id.fucongtiaoji_check_box);
		allowedAjustCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checked=isChecked;
			}
		});
		joinDepartmentView.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		joinButton.setOnClickListener(this);
		joinButton.setClickable(true);
		
		// Started at once so the member lists can fill while the user completes the form.
		requestGroupUsers();
		
		matchDialog = new XixiaoquMatchDialog(this, R.style.MyDialogStyle, new XixiaoquMatchDialog.MatchListener(){
			@Override
			public void onClick(View view) {
				switch(view.getId()){
				case R.id.close_icon:
					matchDialog.dismiss();
					setResult(123);
					finish();
					break;
				case R.id.change:
					// A "change" drops the shown member from the list it came from, picked by the
					// same gender test used to build the lists, and draws again from what is left.
					if(currentIndexMember.getGender()!=null&&
							!currentIndexMember.getGender().isEmpty()&&
							currentIndexMember.getGender().equals("1")){
						// currentIndex is only valid if the list has not shrunk since the draw, so
						// the size check guards the removal.
						if(maleUsers.size()>currentIndex){
						
							maleUsers.remove(currentIndex);
						}
						
					}else{
						if(femaleUsers.size()>currentIndex){
	
							femaleUsers.remove(currentIndex);
						}
					}
					extractMatchedUser();
					// If the new draw is the applicant, that entry is dropped too and one more
					// draw is made; a second hit on the applicant is not checked.
					if(currentIndexMember.getUid().equals(uid)){
						if(currentIndexMember.getGender()!=null&&
								!currentIndexMember.getGender().isEmpty()&&
								currentIndexMember.getGender().equals("1")){
							if(maleUsers.size()>currentIndex){
								maleUsers.remove(currentIndex);
							}
						}else{
							if(femaleUsers.size()>currentIndex){
								femaleUsers.remove(currentIndex);
							}
						}
						extractMatchedUser();
					}
					matchDialog.updateMatchedUser(currentIndexMember);
					break;
				case R.id.connect:
					Intent chatIntent = new Intent(ApplyGroupActivity.this, ChatActivity.class);
					chatIntent.putExtra("userId", currentIndexMember.getUid());
					chatIntent.putExtra("nickName", currentIndexMember.getNickName());
					chatIntent.putExtra("avatar", currentIndexMember.getIconPath());
					startActivity(chatIntent);
					matchDialog.dismiss();
					setResult(123);
					finish();
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.shetuan_join_back:
			finish();
			break;
		case R.id.join_bumen:
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(
						view.getApplicationWindowToken(), 0);
			}
			bumen_view = new Popupwindow_bumen(ApplyGroupActivity.this,
					CollegeOnClick);
			bumen_view.showAtLocation((View) findViewById(R.id.join),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.shetuan_join_ok:
			// The department view only gets text from CollegeOnClick, which also sets departmentId
			// and departmentName, so this check ensures both are filled before applyGroup sends
			// them.
			if(joinNickNameEdit.getText().toString().isEmpty()||
					joinDepartmentView.getText().toString().isEmpty()){
				Toast.makeText(getApplicationContext(), "填写信息不完整！", Toast.LENGTH_SHORT).show();
			}else{
				// The button is disabled right after the thread starts so a second tap cannot send
				// a duplicate request; handler case 5 and ERROR with arg1 1 re-enable it.
				applyGroup();
				joinButton.setClickable(false);
				
			}
			break;
		}
	}
	
	Popupwindow_bumen bumen_view;
	/**
	 * Receives the outcome of each push; neither code 1 nor 999 triggers any action.
	 */
	private Handler sendMessageHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				break;

			}
		};
	};

	/**
	 * The uid parameter is the recipient account and shadows the applicant's uid field.
	 */
	private void sendMessageToManager(final String uid,final String urlString){
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuffer jsonBuffer =new StringBuffer();
				// Builds the payload by hand, e.g. with nickName "Li":
				// {"description":"[审核]Li申请加入社团","fid":"…"}; JSONObject.quote escapes the
				// description, while fid is placed between quotes as it is.
				jsonBuffer.append("{")
				.append("\"").append("description").append("\"")
				.append(":")
				.append(JSONObject.quote("[审核]"+nickName+"申请加入社团"))
				.append(",")
				.append("\"").append("fid").append("\"")
				.append(":")
				.append("\"").append(fid).append("\"")
				.append("}");
				Map<String,String> params =new HashMap<String,String>();
				params.put("account", uid);
				params.put("content", jsonBuffer.toString());
				String result=HttpTools.getData(params, urlString);
				// A failed push goes to the main handler with arg1 0, so it shows the network
				// toast without touching the join button.
				if(result==null||result.equals("error")){
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}else{
					try {
						JSONObject resultObject = new JSONObject(result);
						int code = resultObject.getInt("ret_code");
						
						if (code == 0) {
							sendMessageHandler.sendEmptyMessage(1);
						} else {
							sendMessageHandler.sendEmptyMessage(999);
						}
					} catch (JSONException e) {
						sendMessageHandler.sendEmptyMessage(999);
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private void applyGroup() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; a blank reason is sent as "无" rather than empty.
				reason = joinReasonEdit.getText().toString().trim();
				if (reason.equals("")) {
					reason = "无";
				}
				Map<String, String> apply = new HashMap<String,String>();
				apply.put("uid", uid);
				apply.put("fid", fid);
				apply.put("name",joinNickNameEdit.getText().toString());
				apply.put("fsname", departmentName);
				apply.put("fsid", departmentId);
				apply.put("reason", reason);
				apply.put("isallowed", checked ? "1" : "0"); // "1" = 服从调剂
				String app_url = "http://test.service.example/service/v22/appgroupservice.php?action=applygroup";
				String app = HttpTools.getData(apply, app_url);
				if(app.equals("error")){
					handler.sendMessage(handler.obtainMessage(HandlerConstants.ERROR, 1, 0));
				}else{
					try {
						JSONObject jsonObject = new JSONObject(app);
						String apply_status = jsonObject.getString("status");
						String apply_message = jsonObject.getString("message");
						// Only status "1" counts as accepted; any other status, or a reply missing
						// status or message, is reported as failure with code 5.
						if (apply_status.equals("1")) {
							handler.sendEmptyMessage(4);
						} else {
							handler.sendEmptyMessage(5);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(5);
					}
				}

			}
		}).start();
	}
	
	// 为弹出框窗口选择学院的按钮设置监听器
	private View.OnClickListener CollegeOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bumen_view.dismiss();
			switch (v.getId()) {
			case R.id.finish:
				// Only the finish button copies the popup's chosen department; every button
				// dismisses the popup first.
				departmentId = bumen_view.getbumenid();
				departmentName = bumen_view.getbumen();
				joinDepartmentView.setText(departmentName);
				break;
			default:
				break;
			}
		}
		
	};
	
	
	/**
	 * Candidate pools: maleUsers and femaleUsers shrink as the dialog removes members, while the
	 * temp lists keep the full load for refilling.
	 */
	private List<String> managerIds = new ArrayList<String>();
	private List<Member> maleUsers = new ArrayList<Member>();
	private List<Member> femaleUsers = new ArrayList<Member>();
	private  List<Member> tempMaleUsers = new ArrayList<Member>();
	private  List<Member> tempFemaleUsers = new ArrayList<Member>();
	
	private String gender;
	
	private void requestGroupUsers(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String,String> params = new HashMap<String,String>();
				params.put("fid", fid);
				String url = "http://test.service.example/service/v22/appgroupservice.php?action=get_forumusers_by_fid";
				String requestUsers = HttpTools.getData(params, url);
				// A null, "error" or empty reply is reported as a network error and leaves all
				// lists empty.
				if(requestUsers!=null&&!requestUsers.equals("error")&&!requestUsers.isEmpty()){
					try {
						JSONArray array = new JSONArray(requestUsers);
						final List<String> managers = new ArrayList<String>();
						final List<Member> males = new ArrayList<Member>();
						final List<Member> females = new ArrayList<Member>();
						for(int i =0;i<array.length();i++){
							JSONObject object = array.getJSONObject(i);
							Member member = new Member();
							member.setUid(object.getString("uid"));
							member.setIconPath(object.getString("iconpath"));
							member.setGender(object.getString("gender"));
							member.setNickName(object.getString("nickname"));
							member.setScName(object.getString("sname"));
							// level is read with optString, so a member without it is simply not a
							// manager; a missing uid, iconpath, gender, nickname or sname throws
							// and aborts the whole load.
							if(object.optString("level").equals(ForumLevel.MANAGER)){
								managers.add(member.getUid());
							}
							// Genders other than "1" and "0" keep a member out of both candidate
							// lists.
							if(member.getGender()!=null&&member.getGender().equals("1")){
								males.add(member);
							}else if(member.getGender()!=null&&member.getGender().equals("0")){
								females.add(member);
							}
						}
						// The parsed lists are handed to the main thread, where the dialog code
						// reads and shrinks these fields.
						handler.post(new Runnable() {
							@Override
							public void run() {
								managerIds.addAll(managers);
								maleUsers.addAll(males);
								tempMaleUsers.addAll(males);
								femaleUsers.addAll(females);
								tempFemaleUsers.addAll(females);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				}else{
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}
	
	XixiaoquMatchDialog matchDialog;
	private Member currentIndexMember;
	private int currentIndex;
	
	/**
	 * Applicant gender "1" draws from females first and falls back to males. Null, empty or "0"
	 * draws from males first and falls back to females. Any other value draws nothing. If no list
	 * has members, currentIndexMember keeps its previous value.
	 */
	private void extractMatchedUser() {
		if(gender!=null&&!gender.isEmpty()&&!gender.equals("0")){
			if(gender!=null&&gender.equals("1")){
				if(!femaleUsers.isEmpty()){
					extract(femaleUsers);
				}else if(!maleUsers.isEmpty()){
					extract(maleUsers);
				}
			}
		}else{
			if(!maleUsers.isEmpty()){
				extract(maleUsers);
			}else if(!femaleUsers.isEmpty()){
				extract(femaleUsers);
			}
		}
		// 候选列表用完后从备份中重新填充
		if(maleUsers.isEmpty()&&femaleUsers.isEmpty()){
			maleUsers.addAll(tempMaleUsers);
			femaleUsers.addAll(tempFemaleUsers);
		}
	}
	
	/**
	 * members must be non-empty, which every caller checks; currentIndex keeps the position so the
	 * change handler can remove that same entry.
	 */
	private void extract(List<Member> members){
		Random random = new Random();
		currentIndex = random.nextInt(members.size());
		currentIndexMember = members.get(currentIndex);
	}
}
