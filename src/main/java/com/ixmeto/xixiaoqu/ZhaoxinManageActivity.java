/*
 * Shows a group's pending applicants, lets the manager tick rows, and approves or rejects the
 * ticked members through the group service. Each network call runs on its own worker thread and
 * reports back through handler messages: 1 when the list has loaded, 2 and 3 with the members the
 * server accepted, and ERROR on transport failure. Messages 2 and 3 remove those members, rebuild
 * the adapter and push a notice to each member on two push accounts, using the text the handler
 * has just put in content. The applicant list must arrive before either action can run, because
 * zhaoxinadapter stays null until message 1. On open, the activity also marks this user's stored
 * notices for the group as read and sends three update broadcasts.
 */
package com.ixmeto.xixiaoqu;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import com.ixmeto.xixiaoqu.adapter.ZhaoxinManageAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.entity.ZhaoxinMember;
import com.ixmeto.xixiaoqu.entity.ZuzhiKuangjia;
import com.ixmeto.xixiaoqu.information.InforSQLiteHelper;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.ServiceURL;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招新成员管理
 **/
public class ZhaoxinManageActivity extends BaseActivity implements View.OnClickListener{
	private ListView zhaoxinlistview = null;
	private ImageView zhaoxin_back;
	/**
	 * Scratch copies that initzhaoxinlist overwrites for every JSON entry; after the loop they
	 * hold the last applicant's values, while each member object keeps its own.
	 */
	private String uid,username,gender,fsname,fsid,isallowed,entrance;
	/**
	 * Read from the launching Intent in onCreate; fid is sent with every request and is matched
	 * against the fid column of stored notices.
	 */
	private String fid,title,icon;
	private TextView zhaoxin_pash,zhaoxin_reject;
	private TextView zhaoxin_zhaoxin_name;
	/**
	 * Built on a worker thread by initzhaoxinlist and passed to every adapter the handler creates.
	 */
	private ArrayList<ZhaoxinMember> zhaoxinlist;
	/**
	 * Static, so it outlives this instance; getzuzhi fills it after the list loads, and onDestroy
	 * resets it.
	 */
	public static List<ZuzhiKuangjia> zuzhi;
	ZhaoxinManageAdapter zhaoxinadapter;
	int checked_uid = 0;
	CircularImage zhaoxin_icon;
	protected ProgressBar mProgressBar;

	String pash_fsid,pash_fsname;
	Map<Integer,Boolean> map;

	/**
	 * The logged-in uid from shared preferences, used to select this user's rows in the notice
	 * table.
	 */
	private String currentUid;
	InforSQLiteHelper dbHelper;
	int count;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhaoxin_manage);
		Intent intent=getIntent();
		fid=intent.getStringExtra("fid");
		icon = intent.getStringExtra("icon");
		title = intent.getStringExtra("title");
		dbHelper = new InforSQLiteHelper(this, "information_v4.db");
		currentUid = SharedPreferencesTools.getInstance(this).getValue("uid");
		
		// Called only after fid and currentUid are assigned, since the worker thread filters rows
		// on both.
		updateCheckMessageStatus();
		
		zhaoxinlistview =(ListView) findViewById(R.id.zhaoxinlistview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_zhaoxin);
		zhaoxin_back=(ImageView) findViewById(R.id.zhaoxin_back);
		zhaoxin_icon = (CircularImage) findViewById(R.id.zhaoxin_icon);
		XixiaoquUtils.displayGroupImage(
				"http://test.campus.example/data/attachment/group/" + icon, zhaoxin_icon);
		zhaoxin_zhaoxin_name = (TextView) findViewById(R.id.zhaoxin_zhaoxin_name);
		zhaoxin_zhaoxin_name.setText(title);
		zhaoxin_reject = (TextView) findViewById(R.id.zhaoxin_reject);
		zhaoxin_pash = (TextView) findViewById(R.id.zhaoxin_pash);

		zhaoxin_back.setOnClickListener(this);
		zhaoxin_reject.setOnClickListener(this);
		zhaoxin_pash.setOnClickListener(this);


		// A tap anywhere on a row toggles that row's checkbox; a row whose tag is not the
		// adapter's ViewHolder is ignored.
		zhaoxinlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override  
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
				if(view.getTag() instanceof ZhaoxinManageAdapter.ViewHolder) {  
					ZhaoxinManageAdapter.ViewHolder holder = (ZhaoxinManageAdapter.ViewHolder) view.getTag();  
					holder.fucongtiaoji_checkbox.toggle();  
				}  
			}  
		});  
		
		
		// Loading starts last, once every view is bound, because message 1 uses the progress bar
		// and the list view.
		initzhaoxinlist();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 部门选择框优先取 zuzhi，离开时清掉，免得别的社团用到本社团的部门
		zuzhi = null;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case  R.id.zhaoxin_pash://通过
			// The adapter is null until message 1 arrives, so an empty list is used instead and
			// the user gets a toast.
			List<ZhaoxinMember> selectedMembers = zhaoxinadapter == null ? new ArrayList<ZhaoxinMember>() : zhaoxinadapter.getSelectItems();
			if (selectedMembers.size()>0) {
				// The button stays disabled until message 2 or ERROR re-enables it, so a double
				// tap does not send the same approvals twice.
				zhaoxin_pash.setClickable(false);
				pash_shetuan_zhaoxin();
			}else {
				Toast.makeText(getApplicationContext(), "请先选择您要通过的申请者！", Toast.LENGTH_LONG).show();
			}
			
			break;
		
		case  R.id.zhaoxin_reject://拒绝
			List<ZhaoxinMember> selectMembers = zhaoxinadapter == null ? new ArrayList<ZhaoxinMember>() : zhaoxinadapter.getSelectItems();
			if (selectMembers.size()>0) {
				zhaoxin_reject.setClickable(false);
				
				reject_shetuan_zhaoxin();
			}else {
				Toast.makeText(getApplicationContext(), "请先选择您要拒绝的申请者！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.zhaoxin_back:
			finish();
			break;
		}
		
	}

	/**
	 * 指定社团标签招信通过
	 * */
	private void pash_shetuan_zhaoxin() {
		// Sends one applyverify request per selected member, one after another. Only members whose
		// response has status 1 are collected, and the list goes out as message 2 even when it is
		// empty.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ZhaoxinMember> selectedMembers =zhaoxinadapter.getSelectItems();
				List<ZhaoxinMember> passed = new ArrayList<ZhaoxinMember>();
				for (ZhaoxinMember zhaoxinMember : selectedMembers) {
					Map<String,String> pash = new HashMap<String, String>();
					pash.put("fid", fid);
					pash.put("uid", zhaoxinMember.getUid());
					pash.put("fsid", zhaoxinMember.getFsid());
					pash.put("fsname", zhaoxinMember.getFsname());
					String pashResult = HttpTools.getData(pash, "http://test.campus.example/service/v22/appgroupservice.php?action=applyverify");
					// A failure for one member posts ERROR, and the loop goes on with the next
					// member.
					if (pashResult.equals("error")) {
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}else {
						try {
							JSONObject jsonObject = new JSONObject(pashResult);
							// The int status is turned into text before the comparison; for
							// example, status 1 becomes "1" and counts as passed, while any other
							// value leaves the member out.
							String path_status = Integer.toString(jsonObject.getInt("status"));
							// getString throws when the message key is absent, which sends 999 and
							// leaves this member out even if status was 1.
							jsonObject.getString("message");
							if (path_status.equals("1")) {
								passed.add(zhaoxinMember);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// handleMessage has no branch for 999, so the only effect is that the
							// member stays out of passed.
							handler.sendEmptyMessage(999);
							
							
						}
					}
				}
				handler.obtainMessage(2, passed).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * 拒绝招新申请
	 * */
	private void reject_shetuan_zhaoxin() {
		// Unlike approval, only fid and uid are sent, and any status except 0 counts as rejected;
		// for example, status 1 and status 2 both add the member.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ZhaoxinMember> selectedMembers =zhaoxinadapter.getSelectItems();
				List<ZhaoxinMember> rejected = new ArrayList<ZhaoxinMember>();
				for (ZhaoxinMember zhaoxinMember : selectedMembers) {
					Map<String,String> reject = new HashMap<String, String>();
					reject.put("fid", fid);
					reject.put("uid", zhaoxinMember.getUid());
					String rejectResult = HttpTools.getData(reject, "http://test.campus.example/service/v22/appgroupservice.php?action=remove_group_user");
					if (rejectResult.equals("error")) {
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}else {
						try {
							JSONObject jsonObject = new JSONObject(rejectResult);
							int path_status = jsonObject.getInt("status");
							if (path_status==0) {
								handler.sendEmptyMessage(999);
							} else {
								rejected.add(zhaoxinMember);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(999);
							e.printStackTrace();
						}
					}
				}
				handler.obtainMessage(3, rejected).sendToTarget();
			}
		}).start();
	}

	/**
	 * 招信人员列表
	 */
	private void initzhaoxinlist() {
		// zhaoxinlist is replaced before parsing, and message 1 is posted only after the whole
		// array has parsed. A JSON error posts ERROR instead, so no adapter is built.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String,String> zhaoxin = new HashMap<String, String>();
				zhaoxin.put("fid", fid);
				String zaoxinResult = HttpTools.getData(zhaoxin, "http://test.campus.example/service/v22/appgroupservice.php?action=get_all_unverfied_users");
				if (zaoxinResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}else {
					zhaoxinlist = new ArrayList<ZhaoxinMember>();
					try {
						JSONArray jsonArray = new JSONArray(zaoxinResult);
						// Every key is read with getString, so a single entry missing any of them
						// aborts the whole list.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							ZhaoxinMember zxmember = new ZhaoxinMember();
							uid = jsonObject.getString("uid");
							zxmember.setUid(uid);
							username = jsonObject.getString("username");
							zxmember.setRealname(username);
							gender = jsonObject.getString("gender");
							zxmember.setGender(gender);
							fsname = jsonObject.getString("fsname");
							zxmember.setFsname(fsname);
							fsid = jsonObject.getString("fsid");
							zxmember.setFsid(fsid);
							isallowed = jsonObject.getString("isallowed");
							zxmember.setIsallowed(isallowed);
							entrance = jsonObject.getString("entrance");
							zxmember.setEntertime(entrance);
							zhaoxinlist.add(zxmember);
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

	
	/**
	 * 获取组织框架
	 * */
	private void getzuzhi() {
		// Started by the handler once the list is shown. zuzhi gets a new empty list first and
		// then grows entry by entry on this thread; a JSON error keeps the entries already added
		// and shows no message.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String,String> kuangjia = new HashMap<String, String>();
				kuangjia.put("fid", fid);
				String kuangjiaResult = HttpTools.getData(kuangjia, "http://test.campus.example/service/v22/appgroupservice.php?action=get_structure");
				if (kuangjiaResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}else {
					zuzhi = new ArrayList<ZuzhiKuangjia>();
					try {
						JSONArray jsonArray = new JSONArray(kuangjiaResult);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							ZuzhiKuangjia jiagou = new ZuzhiKuangjia();
							// fsid arrives as a string and is converted with Integer.parseInt
							// before it is stored.
							jiagou.setFsid(Integer.parseInt(json.getString("fsid")));
							jiagou.setFsname(json.getString("fsname"));
							zuzhi.add(jiagou);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						
					}
					
				}
				
			}
		}).start();
	
	}
	
	/**
	 * 审核信息
	 * */
	String content = "";
	/**
	 * content is set by the handler just before each sendMessageToUser call, which copies it when
	 * it is called.
	 */
	String opName = "";
	/**
	 * Created together with the activity on the main thread, so all UI updates from the worker
	 * threads pass through here.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what==1) {//社团招信人员信息列表
				mProgressBar.setVisibility(View.GONE);	
				// The department structure is requested only after the applicant list has arrived.
				getzuzhi();
				zhaoxinadapter = new ZhaoxinManageAdapter(ZhaoxinManageActivity.this,zhaoxinlist);
				zhaoxinlistview.setAdapter(zhaoxinadapter);
			}else if(msg.what==2){//通过
				opName = "1";
				content = "恭喜您审核通过！";
				List<ZhaoxinMember> selectedMembers = (List<ZhaoxinMember>) msg.obj;
				for (ZhaoxinMember zhaoxinMember : selectedMembers) {
					// Each confirmed member is removed and then notified twice, once per push
					// account; every sendMessageToUser call starts its own thread.
					zhaoxinadapter.getList().remove(zhaoxinMember);
					sendMessageToUser(zhaoxinMember.getUid(), ServiceURL.ANDROID_PUSH_ACCOUNT);
					sendMessageToUser(zhaoxinMember.getUid(), ServiceURL.IOS_PUSH_ACCOUNT);
				}
				
				// 新的适配器：按行号记的勾选随删掉的行一起作废
				zhaoxinadapter = new ZhaoxinManageAdapter(ZhaoxinManageActivity.this,zhaoxinlist);
				zhaoxinlistview.setAdapter(zhaoxinadapter);
				zhaoxin_pash.setClickable(true);
			}		else if(msg.what==3){//拒绝
				opName="2";
				content = "您被拒绝加入！";
				List<ZhaoxinMember> selectedMembers = (List<ZhaoxinMember>) msg.obj;
				for (ZhaoxinMember zhaoxinMember : selectedMembers) {
					zhaoxinadapter.getList().remove(zhaoxinMember);
					sendMessageToUser(zhaoxinMember.getUid(), ServiceURL.ANDROID_PUSH_ACCOUNT);
					sendMessageToUser(zhaoxinMember.getUid(), ServiceURL.IOS_PUSH_ACCOUNT);
				}
				zhaoxinadapter = new ZhaoxinManageAdapter(ZhaoxinManageActivity.this,zhaoxinlist);
				zhaoxinlistview.setAdapter(zhaoxinadapter);
				zhaoxin_reject.setClickable(true);
				
			}	else if(msg.what==HandlerConstants.ERROR){
				// ERROR can come from any request, including one member's failure inside a batch,
				// so it hides the spinner and re-enables both buttons whatever its source.
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(ZhaoxinManageActivity.this, "您的网络出现异常，请检查！",Toast.LENGTH_LONG).show();
				zhaoxin_pash.setClickable(true);
				zhaoxin_reject.setClickable(true);
			}	
			
			super.handleMessage(msg);
		};
	};
	/**
	 * Builds a JSON body by hand with description set to content and fid set to this group, then
	 * posts it with the given value as account. ret_code 0 is reported to sendMessageHandler as 1,
	 * and any other code as 999. The handler passes the member's uid in the username parameter.
	 */
	private void sendMessageToUser(final String username,final String url){
		// 每次发送用各自的缓冲区和内容，避免并发线程拼到同一内容
		final StringBuffer jsonBuffer = new StringBuffer();
		final String content = this.content;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// An empty content means no action has set it yet; nothing is sent and message 4
				// is posted instead.
				if(!content.equals("")){
					jsonBuffer.append("{")
							  .append("\"")
							  .append("description")
							  .append("\"")
							  .append(":")
							  .append("\"")
							  .append(content)
							  .append("\"")
							  .append(",")
							  .append("\"")
							  .append("fid")
							  .append("\"")
							  .append(":")
							  .append("\"")
							  .append(fid)
							  .append("\"")
							  .append("}");
					Map<String, String> params = new HashMap<String, String>();
					params.put("account", username);
					params.put("content", jsonBuffer.toString());
					String result = HttpTools.getData(params,url);
					// A transport error goes to the main handler, which shows the network toast
					// and re-enables the buttons.
					if(result.equals("error")){
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}else{
						try {
							JSONObject jsonObject = new JSONObject(result);
							int ret_code = jsonObject.getInt("ret_code");
							if(ret_code==0){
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

	/**
	 * Receives push results; case 1 does nothing, and the codes 4 and 999 match no case.
	 */
	private Handler sendMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				break;
			}
		}
	};
	/**
	 * 更新消息提醒状态
	 * */
	private void updateCheckMessageStatus(){
		// Sets status 0 to 1 for this user's stored notices that belong to this group. For
		// example, a row with status 0, fid equal to this group's fid and content containing "["
		// becomes status 1. It then broadcasts three actions so their receivers can reload.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
				String[] statusArray = new String[]{String.valueOf(0),currentUid};
				// The sort order does not change which rows match; each match is updated by infoid
				// while the cursor is still open.
				Cursor c = sqliteDatabase.query("xixiaoquinfo",
						null, "status=? and uid=?", 
						statusArray, null, null,
						"status ASC, addtime DESC");
				while(c.moveToNext()){
					String des = c.getString(c.getColumnIndex("content"));
					String extractfFid =c.getString(c.getColumnIndex("fid"));
					// The null checks skip rows that have no fid or no content, and only content
					// containing "[" qualifies.
					if(extractfFid!=null&&des!=null&&des.contains("[")
							&& extractfFid.equals(fid)){
						int infoId = c.getInt(c.getColumnIndex("infoid"));
						ContentValues updateCv = new ContentValues();
						updateCv.put("status", 1);
						sqliteDatabase.update("xixiaoquinfo", 
								updateCv, "infoid=?", 
								new String[]{String.valueOf(infoId)});
					}
				}
				sqliteDatabase.close();
				c.close();
				Intent notifyIntent = new Intent("xixiaoqu.message.update.label");
				ZhaoxinManageActivity.this.sendBroadcast(notifyIntent);
				Intent notifyPersonalIntent = new Intent("xixiaoqu.message.personal.update.label");
				ZhaoxinManageActivity.this.sendBroadcast(notifyPersonalIntent);
				Intent notifyCenterIntent = new Intent("xixiaoqu.message.center.update.label");
				ZhaoxinManageActivity.this.sendBroadcast(notifyCenterIntent);
				
			}
			
		}).start();
	}

	
}
