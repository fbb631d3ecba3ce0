package com.ixmeto.xixiaoqu;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.update.UmengUpdateAgent;
import com.ixmeto.xixiaoqu.bean.XixiaoquMessageModel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.dialog.CommonChooseDialog;
import com.ixmeto.xixiaoqu.dialog.IndexCreateDialog;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.db.InviteMessgeDao;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.db.UserDao;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.domain.InviteMessage;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.domain.User;
import com.ixmeto.xixiaoqu.information.InforSQLiteHelper;
import com.ixmeto.xixiaoqu.main.fragment.ActivitiesFragment;
import com.ixmeto.xixiaoqu.main.fragment.BBSFragment;
import com.ixmeto.xixiaoqu.main.fragment.GroupsFragment;
import com.ixmeto.xixiaoqu.main.fragment.PersonalFragment;
import com.ixmeto.xixiaoqu.utils.DateUtils;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	public static MainActivity ref;
	ActivitiesFragment activityFragment;
	BBSFragment bbsFragment;
	PersonalFragment personalFragment;
	GroupsFragment shetuanFragment;
	private ImageView huodongImageView;
	private ImageView bbsImageView;
	private ImageView shetuanImageView;
	private ImageView personalImageView;	
	private long mExitTime;
	private CommonChooseDialog confirmChooseDialog;
	private IndexCreateDialog createDialog;
	XixiaoquNewMessageReceiver xixiaoquMessageReceiver;
	XixiaoquUpdateLabelMessageReceiver updateLabelReceiver;
	InviteMessgeDao inviteMessgeDao;
	InforSQLiteHelper dbHelper;
	String uid;
	//新消息小圆点
	ImageView messageTipView;
	ImageView groupMessageTip;
	Message m = null;
	
	public static MainActivity instance = null;
	
	Handler huanxinHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 22:
				loginHuanxin();
              	break;
			case 33:
            	Toast.makeText(getApplicationContext(), "注册失败，无权限！", Toast.LENGTH_SHORT).show();
				break;
			case 44:
				loginHuanxin();
				break;
			case 55:
				checkMessageStatus();
				break;
			case 66:
				if(hasHuanxinMessage||hasPushMessage){
					messageTipView.setVisibility(View.VISIBLE);
				}else{
					messageTipView.setVisibility(View.GONE);
				}
				if(isShowGroupTip){
					groupMessageTip.setVisibility(View.VISIBLE);
				}else{
					groupMessageTip.setVisibility(View.GONE);
				}
				break;
			case HandlerConstants.ERROR:
            	Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！", 500).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 是否有未读的环信消息 / 推送消息
	 */
	private boolean hasHuanxinMessage = false;
	private boolean hasPushMessage = false;
	
	/**
	 *  是否显示群组消息提示
	 */
	private boolean isShowGroupTip = false;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xixiaoqu_main);
		ref=this;
		
		uid = SharedPreferencesTools.getInstance(this).getValue("uid");
		
		initView();	
		//消息广播
		IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("xixiaoqu.message.newinfo");
    	xixiaoquMessageReceiver = new XixiaoquNewMessageReceiver();
    	
    	registerReceiver(xixiaoquMessageReceiver,intentFilter);	
    	
    	IntentFilter intentLabelFilter = new IntentFilter();
    	intentLabelFilter.addAction("xixiaoqu.message.update.label");
    	updateLabelReceiver = new XixiaoquUpdateLabelMessageReceiver();
    	
    	registerReceiver(updateLabelReceiver,intentLabelFilter);	 
    	//友盟自动更新
    	UmengUpdateAgent.update(this); 
    	//信鸽注册
    	requestRegisterPush();
	};
	
	/**
	 * 信鸽推送注册
	 */
	private void requestRegisterPush(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				if(uid != null && !uid.isEmpty()){
					/*	注册接口
					 *  第一个参数：	应用程序上下文
					 *  第二个参数：	账号
					 *  第三个参数：	账号绑定信鸽后推送的回调方法
					 */
					 XGPushManager.registerPush(getApplicationContext(),uid,
						new XGIOperateCallback() {
							@Override
							public void onSuccess(Object data, int flag) {
								//日志打印
								Log.w("TPush", "+++ register push sucess. token:" + data);
							}
							@Override
							public void onFail(Object data, int errCode, String msg) {
								 //日志打印
								 Log.w("TPush", "+++ register push fail. token:" + data
									+ ", errCode:" + errCode + ",msg:" + msg);
							}
						});
				}
			}		
		}).start();
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		FrameLayout activity = (FrameLayout) findViewById(R.id.huodong);
		activity.setOnClickListener(this);
		
		FrameLayout shetuan = (FrameLayout) findViewById(R.id.shetuan);
		shetuan.setOnClickListener(this);
		
		FrameLayout bbs = (FrameLayout) findViewById(R.id.bbs);
		bbs.setOnClickListener(this);
		
		FrameLayout personal = (FrameLayout)findViewById(R.id.personal);
		personal.setOnClickListener(this);
		
		ImageView create = (ImageView)findViewById(R.id.create);
		create.setOnClickListener(this);
		
		messageTipView = (ImageView)findViewById(R.id.unread_msg_number_message);
		inviteMessgeDao = new InviteMessgeDao(this);
		
		groupMessageTip =  (ImageView)findViewById(R.id.group_unread_check_msg);
		
		huodongImageView = (ImageView)findViewById(R.id.huodong_image);
		bbsImageView = (ImageView)findViewById(R.id.bbs_image);
		shetuanImageView = (ImageView)findViewById(R.id.shetuan_image);
		personalImageView = (ImageView)findViewById(R.id.personal_image);
		
		dbHelper = new InforSQLiteHelper(this, "information_v4.db");
		
		confirmChooseDialog = new CommonChooseDialog(this, R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cannel_exit:
					confirmChooseDialog.dismiss();
					break;
				case R.id.sure_exit:
					confirmChooseDialog.dismiss();
					Intent intent =  new Intent(MainActivity.this, LoginMainActivity.class);
					startActivity(intent);
					break;
				}
			}
		}, "你还未登陆，去登陆页面?");
		
		
		createDialog = new IndexCreateDialog(MainActivity.this, R.style.xixiaoqu_creation_style, new IndexCreateDialog.IndexCreateListener(){
			@Override
			public void create(int id) {
				switch (id) {
				case R.id.createpost_layout:
					if(checkLogin()){
						Intent intent = new Intent(MainActivity.this, AddPostActivity.class);
						createDialog.dismiss();
						startActivity(intent);
					}	
					break;
					
				case R.id.createact_layout:
					if(checkLogin()){
						Intent creatActIntent = new Intent(MainActivity.this, HuodongStyleActivity.class);
						creatActIntent.putExtra("creat_act_tag", "0");
						createDialog.dismiss();
						startActivity(creatActIntent);
					}
					
					break;
				case R.id.creategroup_layout:
					if(checkLogin()){
						Intent intent = new Intent(MainActivity.this, FoundShetuanActivity.class);
						createDialog.dismiss();
						startActivity(intent);
					}	
					break;
					
				case R.id.createToupiao_layout:
					if(checkLogin()){
						Intent intent = new Intent(MainActivity.this, AddVoteActivity.class);
						createDialog.dismiss();
						startActivity(intent);
					}	
					break;
				}
			}
		
		});
		
		//初始化活动tab
		initActivityFragment();
		
		//如果登录了就登陆环信
		if(uid != null && !uid.isEmpty()){
			registerUser();
		}
	}
	
	/**
	 * 初始化社团Fragment
	 */
	private void initShtuanFragment(){
		if(shetuanFragment==null){
			shetuanFragment = new GroupsFragment();
		}
		shetuanImageView.setImageResource(R.drawable.act_act_group_btn_selected);
		huodongImageView.setImageResource(R.drawable.act_act_act_btn_normal);
		bbsImageView.setImageResource(R.drawable.act_act_yue_btn_normal);
		personalImageView.setImageResource(R.drawable.act_act_my_btn_normal);
		replaceFragmentWithSelected(shetuanFragment);		
	}
	
	/**
	 * 初始化活动Fragment
	 */
	private void initActivityFragment(){
		if(activityFragment==null){
			activityFragment = new ActivitiesFragment();
		}
		shetuanImageView.setImageResource(R.drawable.act_act_group_btn_normal);
		huodongImageView.setImageResource(R.drawable.act_act_act_btn_selected);
		bbsImageView.setImageResource(R.drawable.act_act_yue_btn_normal);
		personalImageView.setImageResource(R.drawable.act_act_my_btn_normal);
		replaceFragmentWithSelected(activityFragment);
	}
	
	/**
	 * 初始化达士Fragment
	 */
	private void initDashiFragment(){	
		if(checkLogin()){
			if(personalFragment==null){
				personalFragment = new PersonalFragment();
			}
			shetuanImageView.setImageResource(R.drawable.act_act_group_btn_normal);
			huodongImageView.setImageResource(R.drawable.act_act_act_btn_normal);
			bbsImageView.setImageResource(R.drawable.act_act_yue_btn_normal);
			personalImageView.setImageResource(R.drawable.act_act_my_btn_selected);
			replaceFragmentWithSelected(personalFragment);
		}
	}
	
	/**
	 * 初始化约Fragment
	 */
	private void initBBSFragment(){
		if(bbsFragment==null){
			bbsFragment = new BBSFragment();
		}
		shetuanImageView.setImageResource(R.drawable.act_act_group_btn_normal);
		huodongImageView.setImageResource(R.drawable.act_act_act_btn_normal);
		bbsImageView.setImageResource(R.drawable.act_act_yue_btn_selected);
		personalImageView.setImageResource(R.drawable.act_act_my_btn_normal);
		replaceFragmentWithSelected(bbsFragment);
	}

	private void replaceFragmentWithSelected(Fragment fragment){
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_content, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.shetuan:
			initShtuanFragment();
			break;
		case R.id.huodong:
			initActivityFragment();
			break;
		case R.id.bbs:
			initBBSFragment();
			break;
		case R.id.personal:
			initDashiFragment();
			break;
	//创建部分
		case R.id.create:
			if(uid == null || uid.isEmpty()){
				XixiaoquUtils.displayDialog(confirmChooseDialog);
			}else{
				createDialog.show();
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if((System.currentTimeMillis()-mExitTime) > 2000){
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}else{
				finish();
			}
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 注册用户
	 */
	private void registerUser() {
		new Thread(new Runnable() {
			public void run() {

				try {
					// 注册环信
					EMChatManager.getInstance().createAccountOnServer(uid,"123456");
					huanxinHandler.sendEmptyMessage(44);

				} catch (EaseMobException e) {
					if (e != null) {
					  int errorCode = e.getErrorCode();
					  // 无网络 / 用户已存在 / 无权限
					  if (errorCode == -1001) {
			        	huanxinHandler.sendEmptyMessage(HandlerConstants.ERROR);
			          } else if (errorCode == -1015) {
			        	huanxinHandler.sendEmptyMessage(22);
				      } else if (errorCode == -1021) {
				      	huanxinHandler.sendEmptyMessage(33);
				      }
				  }
				}
			}
		}).start();
	}
	
	/**
	 * 设置hearder属性，方便通讯中对联系人按header分类显示，以及通过右侧ABCD...字母栏快速定位联系人
	 * 
	 * @param username
	 * @param user
	 */
	protected void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}
	
	/**
	 * 从服务器获取联系人、黑名单和群组并保存
	 * 
	 * @throws EaseMobException
	 */
	private void processContactsAndGroups() throws EaseMobException {
		List<String> usernames = EMContactManager.getInstance().getContactUserNames();
		Map<String, User> userlist = new HashMap<String, User>();
		for (String username : usernames) {
			User user = new User();
			user.setUsername(username);
			setUserHearder(username, user);
			userlist.put(username, user);
		}
		// 添加user"申请与通知" 
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);
		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 存入内存
		XixiaoquApp.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);

		// 获取黑名单列表
		List<String> blackList = EMContactManager.getInstance().getBlackListUsernamesFromServer();
		EMContactManager.getInstance().saveBlackList(blackList);
		
		//获取群聊列表
		EMGroupManager.getInstance().getGroupsFromServer();
	}
	
	/**
	 * 登陆环信
	 */
	private void loginHuanxin(){
		EMChatManager.getInstance().login(uid, "123456", new EMCallBack() {//回调
			@Override
			public void onSuccess() {
				new Thread(new Runnable() {
					public void run() {
						EMChatManager.getInstance().loadAllConversations();	
						XixiaoquApp.getInstance().setUserName(uid);
						try {
							processContactsAndGroups();
						} catch (EaseMobException e) {
							e.printStackTrace();
							Log.d("main", "获取联系人、黑名单和群组失败！");
							return;
						}
						Log.d("main", "登陆聊天服务器成功！");
						huanxinHandler.sendEmptyMessage(55);
					}
				}).start();
			}
			@Override
			public void onProgress(int progress, String status) {}	
			@Override
			public void onError(int code, String message) {
				Log.d("main", "登陆聊天服务器失败！");
			}				
		});
	}
	
	/**
	 * 存入新消息
	 */
	private void requestSaveNewMessage(final XixiaoquMessageModel currentMessageModel){
		new Thread(new Runnable(){
			@Override
			public void run() {	
				isShowGroupTip = false;
			if(currentMessageModel == null || currentMessageModel.getFid() == null || currentMessageModel.getFid().isEmpty()){
				return;
			}
				Map<String, String> params = new HashMap<String, String>();
				params.put("fid", currentMessageModel.getFid());
				
				try {
					String requestValue = HttpTools.getData(params,
							"http://test.campus.example/service/v22/appgroupservice.php?action=get_simple_attributes_by_fid");	
					if(requestValue != null){
						JSONObject object = new JSONObject(requestValue);
						synchronized (dbHelper) {
						SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
						ContentValues cv = new ContentValues();
						
						if(!object.isNull("name")){
							cv.put("name", object.getString("name"));
						}
						cv.put("fid", currentMessageModel.getFid());
						cv.put("content", currentMessageModel.getContent());
						cv.put("addtime",DateUtils.getCurrentDateTime("yy-MM-dd HH:mm:ss"));
						cv.put("status", 0);
						cv.put("pid", currentMessageModel.getFid());
						cv.put("uid", uid);
						cv.put("type", currentMessageModel.getType());
												
						if(!object.isNull("icon")){
							cv.put("image", object.getString("icon"));
						}
						
						//加入一条新的记录
						sqliteDatabase.insert("xixiaoquinfo", null, cv);	
						sqliteDatabase.close();
						}
						
						if(currentMessageModel.getContent() != null && currentMessageModel.getContent().contains("[")){
							isShowGroupTip = true;
						}
						
						huanxinHandler.sendEmptyMessage(66);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkMessageStatus(); 
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(xixiaoquMessageReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(updateLabelReceiver);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 新消息
	 *
	 */
	class XixiaoquNewMessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
	    	messageTipView.setVisibility(View.VISIBLE);
	    	// 请求接口得到更新信息
	    	XixiaoquMessageModel currentMessageModel = (XixiaoquMessageModel)intent.getSerializableExtra("newMessageInfo");
	    	requestSaveNewMessage(currentMessageModel);
	    	
	    }
	}
	
	/**
	 * 更新消息提示
	 *
	 */
	class XixiaoquUpdateLabelMessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
		 checkMessageStatus();
	    }
	}
	
	/**
	 * 检查消息状态
	 */
	private void checkMessageStatus(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (dbHelper) {
				SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();								
				String[] statusArray = {String.valueOf(0),uid};
				// 准备查询语句
				Cursor c = sqliteDatabase.query("xixiaoquinfo", null,
						"status=? and uid=?", statusArray, null,
						null, "status ASC, addtime DESC");

				if (c.getCount() > 0) {
					hasPushMessage = true;
				} else {
					hasPushMessage = false;
				}

				if(uid != null && !uid.isEmpty()){
					List<InviteMessage> msgs = inviteMessgeDao.getUserUnReadMessagesList(uid);
					if(msgs.size()>0){
						hasHuanxinMessage = true;
					}else{
						hasHuanxinMessage = false;
					}
				}
				
				isShowGroupTip = false;
				while (c.moveToNext()) {
					String des = c.getString(c.getColumnIndex("content"));
					if (des != null && des.contains("[")) {
						isShowGroupTip = true;
						break;
					}
				}
				sqliteDatabase.close();
				c.close();
				}
				huanxinHandler.sendEmptyMessage(66);
			}
		}).start();
	};

	public GroupsFragment getShetuanFragment() {
		return shetuanFragment;
	}

	public void setShetuanFragment(GroupsFragment shetuanFragment) {
		this.shetuanFragment = shetuanFragment;
	}
	
	/**
	 * 验证群消息提示
	 */
	private void updateGroupCheckTips(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (dbHelper) {
				isShowGroupTip = false;
				SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
				String[] statusArray = {String.valueOf(0),uid};
			
				// 准备查询语句
				Cursor c = sqliteDatabase.query("xixiaoquinfo", null,
						"status=? and uid=?", statusArray, null,
						null, "status ASC, addtime DESC");

				while (c.moveToNext()) {
					String des = c.getString(c.getColumnIndex("content"));
					if (des != null && des.contains("[")) {
						isShowGroupTip = true;
						break;
					}
				}
				sqliteDatabase.close();
				c.close();
				}
				huanxinHandler.sendEmptyMessage(66);
			}
		}).start();
	};
}
