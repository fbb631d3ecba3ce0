/*
 * Runs the sign-in screen, with three ways in: a phone number and password, QQ authorization, or
 * WeChat authorization. At startup it checks the "shared" preferences and skips the screen if a
 * user id is already stored. Social sign-in goes from authorize() to the ShareSDK listener
 * callbacks, then to handleMessage(), and then to requestCheckUsername(), whose worker thread
 * hands the server reply to checkRequestHandler. Password sign-in runs login() on a worker thread,
 * which posts message 8 or 110 to handler. Worker threads and handlers share the response strings
 * and profile fields. Successful replies are copied into the "shared" and "school_shared"
 * preferences before the app opens the main page or the profile-completion page.
 */
package com.ixmeto.xixiaoqu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.IxmetoUser;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.IxmetoStatus;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: LoginMainActivity  
 * @Description: 系统登陆主页面，用户首次可以进入的页面
 *
 */
public class LoginMainActivity extends BaseActivity implements OnClickListener, Callback, PlatformActionListener,OnFocusChangeListener
{
	/**
	 * Set in onCreate to the most recently created instance, so other code can reach the live
	 * screen.
	 */
	public static LoginMainActivity instance = null;
	private RelativeLayout qqlogin;
	private RelativeLayout wechatlogin;
	/**
	 * Filled by authorize() and onComplete() with the social account's id, nickname, icon, city
	 * and gender; the server check and register requests read it later.
	 */
	private IxmetoUser user = new IxmetoUser();
	/**
	 * Bound to this activity as its Callback, so every message it receives (4, 8 and 110) goes to
	 * handleMessage() on the main thread.
	 */
	private Handler handler;
	/**
	 * Must stay equal to the case 4 label in handleMessage(), which starts the server check after
	 * authorization.
	 */
	private static final int MSG_AUTH_COMPLETE = 4;
	private EditText login_username;
	private EditText password;
	// 服务器返回的消息
	private String strResult;
	/**
	 * Raw server replies. A worker thread writes each one before it sends its handler message, and
	 * that handler parses it, so each must be set before the send.
	 */
	String registerResult;
	String checkRequest;
	private String message;
	private SharedPreferences shared;
	private SharedPreferences school_shared;
	/**
	 * Profile values from the latest successful server reply, overwritten each time and then
	 * copied into the "shared" preferences.
	 */
	String uid;
	String nickname;
	String scid;
	String sname;
	String iconpath;
	String gender;
	String mobile;
	String qq;
	String wechat;
	String email;
	String birthcity;
	String birthday;
	String birthmonth;
	String realname;
	String birthyear;
	String bloodtype;
	String entrance;
	String sdname;
	String residecity;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// Must run before any ShareSDK.getPlatform call in onClick.
		ShareSDK.initSDK(this);
		setContentView(R.layout.loginmainpage);
		FrameLayout close = (FrameLayout) this.findViewById(R.id.close_login);
		close.setOnClickListener(this);
		instance = this;
		handler = new Handler(this);
		// Receives only scid and sname after each successful login.
		school_shared = this.getSharedPreferences("school_shared",
				Context.MODE_PRIVATE);

		// 已登录过的用户直接跳转到对应页面
		shared = this.getSharedPreferences("shared", Context.MODE_PRIVATE);
		// A profile counts as complete only when iconpath, scid and nickname are all non-empty;
		// the lookups default to null, and the uid lookup defaults to "".
		String shared_iconpath = shared.getString("iconpath", null);
		String shared_scid = shared.getString("scid", null);
		String shared_nickname = shared.getString("nickname", null);
		String shared_uid = shared.getString("uid", "");
		if (shared_uid != null && !shared_uid.isEmpty())
		{
			// A stored uid with a full profile opens the main page; otherwise the user is sent to
			// finish the profile.
			if (valudateData(shared_iconpath, shared_scid, shared_nickname))
			{
				Intent intent = new Intent(this, MainActivity.class);
				this.startActivity(intent);
				// finish() does not return from onCreate, so the view binding below still runs
				// before the activity closes.
				finish();
			} else
			{
				// Both branches open the same welcome page, so a username of 11 characters, such
				// as "13812345678", leads to the same place as any other.
				String shared_username = shared.getString("username", "");
				// 用户名为11位时视为手机号登录的用户
				if((shared_username!=null)&&(shared_username.length()==11))
				{
					Intent intent = new Intent(this, QQorWecatWelcomeActivity.class);
					this.startActivity(intent);
					finish();
				} else
				{
					Intent intent = new Intent(this,
							QQorWecatWelcomeActivity.class);
					this.startActivity(intent);
					finish();
				}
			} 
		}
		login_username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.password);
		// Leaving the username field for the password field triggers the phone-number format
		// warning in onFocusChange.
		password.setOnFocusChangeListener(this);
		Button login = (Button) findViewById(R.id.login_button);
		login.setOnClickListener(this);
		TextView register = (TextView) findViewById(R.id.register_link);
		register.setOnClickListener(this);
		TextView forget_password = (TextView) findViewById(R.id.forget_link);
		forget_password.setOnClickListener(this);
		qqlogin = (RelativeLayout) this.findViewById(R.id.qqlogin);
		wechatlogin = (RelativeLayout) this.findViewById(R.id.wechatlogin);
		qqlogin.setOnClickListener(this);
		wechatlogin.setOnClickListener(this);

	}
	/**
	 * 
	 * @title: valudateData 
	 * @Description: 正式登录用户从登录页面跳转时的校验规则
	 * @param shared_iconpath
	 * @param shared_scid
	 * @param shared_nickname
	 * @return
	 * @return: boolean
	 */
	private boolean valudateData(String shared_iconpath, String shared_scid,
			String shared_nickname)
	{
		// True only if all three values are non-null and non-empty; for example, scid "12" with an
		// empty nickname gives false.
		if ((shared_iconpath != null) && (!shared_iconpath.isEmpty())
				&& (shared_scid != null) && (!shared_scid.isEmpty())
				&& (shared_nickname != null) && (!shared_nickname.isEmpty()))
		{
			return true;
		}
		return false;
	}

	/**
	 * @title: valudateNormalData 
	 * @Description: 手机号登录用户的校验规则
	 * @param shared_scid
	 * @param shared_nickname
	 * @return
	 * @return: boolean
	 */
	private boolean valudateNormalData(String shared_scid,
			String shared_nickname)
	{
		// Same rule without the icon, because phone-login users are checked only for school and
		// nickname.
		if ((shared_scid != null) && (!shared_scid.isEmpty())
				&& (shared_nickname != null) && (!shared_nickname.isEmpty()))
		{
			return true;
		}
		return false;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		// QQ授权操作
		case R.id.qqlogin:
			// Both social buttons take the same path; only the platform object differs.
			Platform qzone = ShareSDK.getPlatform(QQ.NAME);
			this.authorize(qzone);
			break;
		// 微信登陆的授权操作
		case R.id.wechatlogin:
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			this.authorize(wechat);
			break;

		case R.id.close_login:
			finish();
			break;

		case R.id.login_button:
			if (check())
			{
				login();
			}
			break;

		case R.id.register_link:
			Intent intent_register = new Intent(this, RegisterActivity.class);
			this.startActivity(intent_register);
			break;

		case R.id.forget_link:
			// Carries whatever is typed in the username box, even if it is empty or not a phone
			// number.
			Intent intent_forget_password = new Intent();
			intent_forget_password.setClass(this, ForgetPwdActivity.class);
			// 将用户输入的手机号码传递给找回密码页面
			intent_forget_password.putExtra("mobile_number", login_username
					.getText().toString());
			this.startActivity(intent_forget_password);
			break;

		default:
			break;
		}
	}

	/**
	 * 使用现有的帐号登陆情况
	 * 
	 * @title: authorize 
	 * @param plat
	 * @return: void
	 */
	public void authorize(Platform plat)
	{
		// An already authorized platform with a stored user id skips the network authorization and
		// goes straight to the server check, through messages 1 and 2.
		if (plat.isValid())
		{
			// 获得授权的用户ID
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId))
			{
				// UIHandler delivers these to this activity's handleMessage; message 2 carries the
				// platform, which case 2 formats into the toast and then uses to call
				// requestCheckUsername.
				UIHandler.sendEmptyMessage(1, this);
				user.setUsername(userId);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = plat;
				UIHandler.sendMessage(msg, this);
				return;
			}
		}
		// 否则请求授权并获取用户信息
		plat.setPlatformActionListener(this);
		// Without cached authorization, results come back later through onComplete, onCancel or
		// onError on this listener.
		plat.SSOSetting(false);

		plat.showUser(null);
	}

	public void onCancel(Platform platform, int action)
	{
		// Only a cancelled user-info request is reported; other actions are ignored.
		if (action == Platform.ACTION_USER_INFOR)
		{
			UIHandler.sendEmptyMessage(3, this);
		}
	}

	public void onError(Platform platform, int action, Throwable t)
	{
		// Only user-info failures show a toast, but the stack trace is printed for every action.
		if (action == Platform.ACTION_USER_INFOR)
		{
			UIHandler.sendEmptyMessage(5, this);
		}
		t.printStackTrace();
	}

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res)
	{
		
		// Built before the action check, but sent only for ACTION_USER_INFOR results.
		Message msg = new Message();
		msg.what = MSG_AUTH_COMPLETE;
		msg.obj = new Object[] { platform.getName(), res };
	
		if (action == Platform.ACTION_USER_INFOR)
		{
			String name = platform.getName();
			// Any platform name other than "QQ" is read with the WeChat field names.
			if(name.equals("QQ"))
			{
				  user.setIcon(res.get("figureurl_qq_2").toString());
				  user.setNickname(res.get("nickname").toString());
				  user.setCity(res.get("city").toString());
				  String gender = res.get("gender").toString();
				  // The QQ value "男" becomes 1 and "女" becomes 0; any other text also stays 0.
				  int gender_qq = 0;
				  if(gender.equals("女"))
				  {
					 gender_qq = 0;  
				  }else if(gender.equals("男"))
				  {
					  gender_qq = 1;
				  }
				  user.setGender(gender_qq);
				
				  user.setUsername(platform.getDb().getUserId());
			}else
			{
				//如果是微信登陆的，处理的逻辑如下
				 user.setIcon(res.get("headimgurl").toString());
				  // No gender is set on the WeChat path, so the user keeps whatever gender it
				  // already had.
				  user.setNickname(res.get("nickname").toString());
				  user.setCity(res.get("city").toString());
				  user.setUsername(platform.getDb().getUserId());
			}
			 
			// Goes to case 4 of handleMessage(), which starts the server lookup for
			// user.getUsername().
			handler.sendMessage(msg);
		} 
	}

	@Override
	public boolean handleMessage(Message msg)
	{

		// Message codes: 1 means already authorized, 2 means start the check, 3 means cancelled, 4
		// means authorization done, 5 means error, 8 means login done, and 110 means bad
		// credentials.
		switch (msg.what)
		{
		case 1:
			// 成功
			Toast.makeText(this, "用户信息已存在，正在跳转登录操作…", Toast.LENGTH_SHORT)
					.show();
			break;
		// Starts the server lookup only after the toast text is built.
		case 2:
			// 成功
			String text = this.getString(R.string.loging,
					msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			requestCheckUsername();
			break;
		case 3:
			// 取消
			Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT).show();
			break;
		// Fires the background check before the toast; the check's reply arrives later on
		// checkRequestHandler.
		case 4:
			// 授权完成
			requestCheckUsername();
			Toast.makeText(this, "授权成功，正在跳转登录操作…", Toast.LENGTH_SHORT)
			.show();
			break;
		case 5:
			// 错误
			Toast.makeText(this, "授权操作遇到错误，请阅读Logcat输出", Toast.LENGTH_SHORT)
					.show();
			break;
		// Posted by login() when the profile has a school and a nickname; it opens the main page
		// and closes this screen.
		case 8:
			Intent intent_login_ok = new Intent();
			intent_login_ok.setClass(this, MainActivity.class);
			intent_login_ok.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent_login_ok);
			finish();
			break;
		// Sent when the login reply's status is anything other than "1".
		case 110:
			Toast.makeText(this, "用户名或密码不正确！", Toast.LENGTH_SHORT).show();
			break;
		}

		// Returning false also lets the Handler's own handleMessage run, which has no effect here.
		return false;
	}

	/**
	 * 
	 * @Description		去服务器上验证已使用过此系统的qq的账号和微信账号登陆用户的信息
	 * @return void
	 */
	private void requestCheckUsername()
	{
		
		// Network calls run off the main thread; the reply is passed back through
		// checkRequestHandler.
		Runnable checkUsernameRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				Map<String, String> checkParams = new HashMap<String, String>();
				checkParams.put("username", user.getUsername());
				// HttpTools returns the literal "error" on failure, so that value is checked along
				// with null and empty.
				checkRequest = HttpTools
						.getData(
								checkParams,
								"http://test.campusapp.example/service/v22/appuserservice.php?action=fetch_qq_wechat_userinfo");
				if ((checkRequest != null) && (!checkRequest.isEmpty())
						&&(!checkRequest.equals("error")))
				{
					checkRequestHandler.sendEmptyMessage(IxmetoStatus.REQUEST_OK);
				} else
				{
					checkRequestHandler.sendEmptyMessage(IxmetoStatus.REQUEST_FAIL);
				}
			}

		};

		// 将runnable对象加入到线程当中
		new Thread(checkUsernameRunnable).start();
	}

	/**
	 * Created during construction on the main thread, so it uses that looper and can touch views
	 * and start activities.
	 */
	private Handler checkRequestHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case IxmetoStatus.REQUEST_OK:

				try
				{
					JSONObject jsonObject = new JSONObject(checkRequest);
					// Status 1 means the social account is already known; 0 means it is new and
					// only a uid comes back; any other status does nothing.
					int status = jsonObject.getInt("status");
					// 表示用户已经存在,并且已经登陆成功，需要给用户息传递至sharedPreference中
					if (status == 1)
					{
						// 将服务器端获取的信息存储到手机中
						uid = jsonObject.getString("uid");
						nickname = jsonObject.getString("nickname");
						scid = jsonObject.getString("scid");
						sname = jsonObject.getString("sname");
						iconpath = jsonObject.getString("iconpath");
						gender = jsonObject.getString("gender");
						mobile = jsonObject.getString("mobile");
						qq = jsonObject.getString("qq");
						wechat = jsonObject.getString("wechat");
						email = jsonObject.getString("email");
						birthday = jsonObject.getString("birthday");
						birthyear = jsonObject.getString("birthyear");
						birthmonth = jsonObject.getString("birthmonth");
						sdname = jsonObject.getString("sdname");
						residecity = jsonObject.getString("residecity");
						birthcity = jsonObject.getString("birthcity");
						bloodtype = jsonObject.getString("bloodtype");
						entrance = jsonObject.getString("entrance");
						realname = jsonObject.getString("realname");
						// 将数据存储到sharedpreference中
						Editor editor = shared.edit();
						// Every profile key the server returns is written, and username comes from
						// the social account id.
						editor.putString("uid", uid);
						editor.putString("username", user.getUsername());
						editor.putString("nickname", nickname);
						editor.putString("scid", scid);
						editor.putString("sname", sname);
						editor.putString("iconpath", iconpath);
						editor.putString("gender", gender);
						editor.putString("mobile", mobile);
						editor.putString("qq", qq);
						editor.putString("wechat", wechat);
						editor.putString("email", email);
						editor.putString("birthday", birthday);
						editor.putString("birthmonth", birthmonth);
						editor.putString("birthyear", birthyear);
						editor.putString("bloodtype", bloodtype);
						editor.putString("entrance", entrance);
						editor.putString("realname", realname);
						editor.putString("sdname", sdname);
						editor.putString("birthcity", birthcity);
						editor.putString("residecity", residecity);
						// 强制提取qq接口获取到的用户数据
						if (jsonObject.getString("nickname") == null
								|| jsonObject.getString("nickname").isEmpty())
						{
							// Empty server values are replaced with the nickname and icon from the
							// social profile, so the stored profile is not left blank.
							editor.putString("nickname",
									user.getNickname());
						}
						if (jsonObject.getString("iconpath") == null
								|| jsonObject.getString("iconpath").isEmpty())
						{
							editor.putString("iconpath", user.getIcon());
						}
						// commit() writes synchronously, so the next activity sees the new values.
						editor.commit();
						// The school is kept separately so other screens can read scid and sname
						// without the full profile.
						Editor schooleditor = school_shared.edit();
						schooleditor.putString("scid", scid);
						schooleditor.putString("sname", sname);
						schooleditor.commit();

						// 判断一下avatar、学校和nickname有无，资料完整则直接进入主页，否则进入资料完善页面
						if (valudateData(
								jsonObject.getString("iconpath"),
								jsonObject.getString("scid"),
								jsonObject.getString("nickname")))
						{
							// Routing uses the raw server values, not the social-profile
							// fallbacks, so a blank server nickname still leads to the welcome
							// page.
							Intent intent = new Intent(LoginMainActivity.this,
									MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else
						{
							Intent intent = new Intent();
							intent.setClass(LoginMainActivity.this,
									QQorWecatWelcomeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}

					} else if (status == 0)
					{
						// 表示服务器端并没有查询到用户对应的信息
						// 存放QQ服务器端返回的用户信息
						uid = jsonObject.getString("uid");
						// A new account gets the server uid plus the social nickname, icon and
						// gender; gender 1 is stored as "1".
						Editor editor = shared.edit();
						editor.putString("uid", uid);
						editor.putString("gender", user.getGender() + "");
						editor.putString("nickname",	user.getNickname());
						editor.putString("iconpath", user
								.getIcon());
						editor.commit();
						Intent intent = new Intent();
						intent.setClass(LoginMainActivity.this,
								QQorWecatWelcomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					// A malformed reply is shown as a network error toast through hand.
					hand.sendEmptyMessage(HandlerConstants.ERROR);
				}

				break;
			case IxmetoStatus.REQUEST_FAIL:
				Toast.makeText(LoginMainActivity.this, "授权登陆失败，请重新尝试！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};

	};

	/**
	 * A field that every register run reuses; each run replaces the same two keys.
	 */
	Map<String, String> registerParams = new HashMap<String, String>();

	/**
	 * 
	 * @Description 注册请求线程
	 * @return void 返回值
	 */
	public void requestRegisterWithQQ()
	{
		// Registers the social account id with the server on a worker thread; the reply goes to
		// qqRegisterHandler.
		Runnable qqRegisterRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				registerParams.put("username", user.getUsername());
				// The password is a random non-negative long in decimal, because masking with
				// Long.MAX_VALUE clears the sign bit.
				registerParams.put("password", String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE));
				registerResult = HttpTools
						.getData(
								registerParams,
								"http://test.campusapp.example/service/v22/appuserservice.php?action=register");
				// The "error" check comes first because that string is also non-empty and would
				// otherwise count as success.
				if ("error".equals(registerResult))
				{
					// 表示服务器网络出现了错误
					hand.sendEmptyMessage(HandlerConstants.ERROR);
				} else if ((registerResult != null)
						&& (!registerResult.isEmpty()))
				{
					qqRegisterHandler.sendEmptyMessage(IxmetoStatus.REQUEST_OK);
				} else
				{
					qqRegisterHandler.sendEmptyMessage(IxmetoStatus.REQUEST_FAIL);
				}
			}

		};

		// 将runnable对象加入到线程当中
		new Thread(qqRegisterRunnable).start();
	}

	/**
	 * 如果通过qq和微信登陆授权请求之后，需要在服务器端对账号进行注册
	 * */
	private Handler qqRegisterHandler = new Handler()
	{
		// Parses registerResult on the main thread after the worker thread posts REQUEST_OK.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case IxmetoStatus.REQUEST_OK:

				try
				{
					// Only status 1 acts; any other status, or a JSONException, leaves the user on
					// this screen with no message.
					JSONObject jsonObject = new JSONObject(registerResult);
					int status = jsonObject.getInt("status");
					// 表示注册成功
					if (status == 1)
					{
						// qq和微信登陆授权成功情况下，也必须保证用户登录成功
						uid = String.valueOf(jsonObject.getInt("uid"));
						// The uid is read as an int and stored as its decimal string.
						Map<String, String> sharedInfo = new HashMap<String, String>();
						sharedInfo.put("uid",
								String.valueOf(jsonObject.getInt("uid")));
						sharedInfo.put("username", user.getUsername());
						sharedInfo.put("iconpath", user.getIcon());
						sharedInfo.put("nickname", user.getNickname());
						sharedInfo.put("gender",
								Integer.toString(user.getGender()));
						// Stored as the string "false".
						sharedInfo.put("first", String.valueOf(false));
						sharedInfo.put("qqorwechaticon", user.getIcon());
						// The whole map goes to the shared-preferences helper before the welcome
						// page opens.
						SharedPreferencesTools
								.getInstance(
										LoginMainActivity.this.getBaseContext())
								.storeSharedInfo(sharedInfo);
						Intent intent = new Intent();
						intent.setClass(LoginMainActivity.this,
								QQorWecatWelcomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
						startActivity(intent);
						finish();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

				break;
			case IxmetoStatus.REQUEST_FAIL:
				// 授权登陆失败
				Toast.makeText(LoginMainActivity.this, "授权登陆失败，请重新尝试！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};

	};
	// 表示服务器网络出现了错误
	Handler hand = new Handler()
	{
		// Shared by every worker thread here to report network or parse failures on the main
		// thread.
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == HandlerConstants.ERROR)
			{
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查!" ,
						500).show();
			}
			;
			super.handleMessage(msg);
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen and consumes the key, so the default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Read on every focus change, but only used when the password field gains focus.
		String mobile = login_username.getText().toString().trim();
		switch (v.getId())
		{
		case R.id.password:
			// This is only a warning; check() and login() do not enforce the phone format.
			if (hasFocus && !checked(mobile))
			{
				Toast.makeText(getApplicationContext(), "您输入的不是手机号！" ,
						500).show();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 校验手机号码
	 * */
	public boolean checked(String mobiles)
	{
		// Accepts exactly 11 digits starting with 1 and a second digit of 3 to 9: "13812345678"
		// matches, but "12812345678" and "1381234567" do not.
		Pattern p = Pattern.compile("^1[3-9][0-9]\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	/**
	 * 校验输入框里面的内容
	 * */
	public boolean check()
	{
		// Checks the username first and stops at the first empty field, so only one toast shows;
		// whitespace-only input counts as empty.
		boolean result = false;
		if (login_username.getText().toString().trim().equals(""))
		{
			Toast.makeText(getApplicationContext(), "手机号不能为空！" ,
					500).show();
		} else
		{
			if (password.getText().toString().trim().equals(""))
			{
				Toast.makeText(getApplicationContext(), "密码不能为空！" ,
						500).show();
			} else
			{
				result = true;
			}
		}
		return result;
	}

	private void login()
	{
		// Sends the trimmed username and password, then updates preferences and routes based on
		// the reply.
		Runnable login_Runnable = new Runnable()
		{

			@Override
			public void run()
			{
				Map<String, String> Login = new HashMap<String, String>();
				String loginUsername = login_username.getText().toString().trim();
				String login_password = password.getText().toString().trim();
				// 构造post请求的内容
				Login.put("username", loginUsername);
				Login.put("password", login_password);
				// A null, empty or "error" reply sends the network error message; any other reply
				// is parsed as JSON.
				strResult = HttpTools.getData(Login,
						"http://test.campusapp.example/service/v22/appuserservice.php?action=login");
				if ((strResult != null) && !strResult.isEmpty() && !strResult.equals("error"))
				{
					try
					{
						JSONObject jsonObject = new JSONObject(strResult);
						// Status is read as a string here, so both a numeric 1 and a string "1"
						// count as success.
						String status = jsonObject.getString("status");
						// 表示登录成功
						if ((status != null) && status.equals("1"))
						{
							// 将服务器端获取的信息存储到手机中
							uid = jsonObject.getString("uid");
							nickname = jsonObject.getString("nickname");
							scid = jsonObject.getString("scid");
							sname = jsonObject.getString("sname");
							iconpath = jsonObject.getString("iconpath");
							gender = jsonObject.getString("gender");
							mobile = jsonObject.getString("mobile");
							qq = jsonObject.getString("qq");
							wechat = jsonObject.getString("wechat");
							email = jsonObject.getString("email");
							birthday = jsonObject.getString("birthday");
							birthyear = jsonObject.getString("birthyear");
							birthmonth = jsonObject.getString("birthmonth");
							sdname = jsonObject.getString("sdname");
							residecity = jsonObject.getString("residecity");
							birthcity = jsonObject.getString("birthcity");
							bloodtype = jsonObject.getString("bloodtype");
							entrance = jsonObject.getString("entrance");
							realname = jsonObject.getString("realname");

							// 将数据存储到sharedpreference中
							Editor editor = shared.edit();
							// The uid and every profile field from the reply overwrite the stored
							// values, along with the username from the input box.
							editor.putString("uid", uid);
							editor.putString("username", login_username
									.getText().toString());
							editor.putString("nickname", nickname);
							editor.putString("scid", scid);
							editor.putString("sname", sname);
							editor.putString("iconpath", iconpath);
							editor.putString("gender", gender);
							editor.putString("mobile", mobile);
							editor.putString("qq", qq);
							editor.putString("wechat", wechat);
							editor.putString("email", email);
							editor.putString("birthday", birthday);
							editor.putString("birthmonth", birthmonth);
							editor.putString("birthyear", birthyear);
							editor.putString("bloodtype", bloodtype);
							editor.putString("entrance", entrance);
							editor.putString("realname", realname);
							editor.putString("sdname", sdname);
							editor.putString("birthcity", birthcity);
							editor.putString("residecity", residecity);
							editor.commit();
							Editor schooleditor = school_shared.edit();
							schooleditor.putString("scid", scid);
							schooleditor.putString("sname", sname);
							schooleditor.commit();

							// 判断一下学校和nickname有无，资料完整则直接进入主页，否则进入资料完善页面
							if (valudateNormalData(
									jsonObject.getString("scid"),
									jsonObject.getString("nickname")))
							{
								// Hands navigation to handleMessage case 8 on the main thread.
								handler.sendEmptyMessage(8);
							} else
							{
								Intent intent = new Intent();
								intent.setClass(LoginMainActivity.this,
										QQorWecatWelcomeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}

						} else
						{
							// A readable reply with a non-"1" status means wrong credentials, not
							// a network fault.
							handler.sendEmptyMessage(110);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
						// A reply that is not valid JSON, or is missing any field read above, is
						// reported as a network error.
						hand.sendEmptyMessage(HandlerConstants.ERROR);
					}
				} else
				{
					hand.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}

		};

		// 将runnable对象加入到线程当中
		new Thread(login_Runnable).start();
	}
}
