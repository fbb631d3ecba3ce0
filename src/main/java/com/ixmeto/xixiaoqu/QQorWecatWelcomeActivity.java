/*
 * Lets a signed-in user finish their profile, then opens the main screen and joins the chat
 * service. onCreate loads uid, nickname, gender and icon from the "shared" preferences and fills
 * the views. A background thread downloads the icon, re-encodes it and uploads it. The user picks
 * a school through CheckSchoolActivity, which sets scid and sname, and confirming posts the
 * profile from another thread. The reply comes back to handler, and on success registerUser,
 * huanxinHandler and loginHuanxin run in that order to load contacts and groups.
 */
package com.ixmeto.xixiaoqu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.db.UserDao;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.domain.User;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquContants;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class QQorWecatWelcomeActivity extends BaseActivity implements View.OnClickListener
{
	ImageView qq_welcome_ok, qq_gender;
	CircularImage qq_user_photo;
	TextView qq_username, qq_school_edit;
	RelativeLayout qq_school;
	/**
	 * Two preference files: "shared" holds the login data read in onCreate, and both files receive
	 * scid and sname after a successful profile update.
	 */
	private SharedPreferences school_shared, shared;
	/**
	 * Written and read from several threads. scid and sname stay null until onActivityResult sets
	 * them. image_file is set by bitmapToBase64 and then read by the upload thread.
	 */
	String qq_nickname, qqgender, scid, sname, uid, iconpath, icon, image_file;
	protected ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qqor_wecat_welcome);
		school_shared = getSharedPreferences("school_shared", Context.MODE_PRIVATE);
		shared = getSharedPreferences("shared", Context.MODE_PRIVATE);
		uid = shared.getString("uid", "");
		qq_nickname = shared.getString("nickname", "");
		qqgender = shared.getString("gender", "0");
		// With the blank default, new URL in getBitMBitmap throws MalformedURLException, which is
		// an IOException and is caught, so no upload happens.
		icon = shared.getString("iconpath", " ");
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_qq_welcome);
		// 后台线程读取网络图片
		returnicon();
		qq_welcome_ok = (ImageView) findViewById(R.id.qq_welcome_ok);
		qq_gender = (ImageView) findViewById(R.id.qq_gender);
		qq_user_photo = (CircularImage) findViewById(R.id.qq_cover_user_photo);
		XixiaoquUtils.displayUserImage(icon, qq_user_photo);

		qq_username = (TextView) findViewById(R.id.qq_username);
		qq_school_edit = (TextView) findViewById(R.id.qq_school_edit);
		qq_school = (RelativeLayout) findViewById(R.id.qq_school);

		qq_username.setText(qq_nickname);
		// Only "0" and "1" change the icon; any other value leaves the layout's default image.
		if (qqgender != null && qqgender.equals("0"))
		{
			qq_gender.setImageResource(R.drawable.fermale);
		}
		else if (qqgender != null && qqgender.equals("1"))
		{
			qq_gender.setImageResource(R.drawable.male);
		}

		qq_welcome_ok.setOnClickListener(this);
		qq_school.setOnClickListener(this);
	}

	public void onClick(View v)
	{
		Intent intent_goto;
		switch (v.getId())
		{
		case R.id.qq_school:
			intent_goto = new Intent(this, CheckSchoolActivity.class);
			// onActivityResult checks only the result code, so request code 120 is not used when
			// the result arrives.
			startActivityForResult(intent_goto, 120);
			break;
		case R.id.qq_welcome_ok:
			// 手机号登录的用户也在此完善资料，昵称可编辑
			qq_nickname = qq_username.getText().toString().trim();
			if (check() == true)
			{
				mProgressBar.setVisibility(View.VISIBLE);
				update_profile();
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "信息创建成功", Toast.LENGTH_LONG).show();
				// 跳到主页面
				Intent intent = new Intent();
				intent.setClass(QQorWecatWelcomeActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// 登陆环信,更新好友和群
				registerUser();
				qq_school_edit.setText("");
				finish();
			}
			else if (msg.what == 2)
			{
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "信息创建失败!", Toast.LENGTH_LONG).show();
			}
			else if (msg.what == 3)
			{
				Toast.makeText(getApplicationContext(), "头像上传成功!", Toast.LENGTH_LONG).show();
			}
			else if (msg.what == HandlerConstants.ERROR)
			{
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查!", Toast.LENGTH_LONG).show();
			}
			super.handleMessage(msg);
		}
	};

	private void returnicon()
	{
		new Thread(new Runnable()
		{

			public void run()
			{
				getBitMBitmap(icon);
			}
		}).start();
	}

	/**
	 * The decoded bitmap goes to bitmapToBase64, which starts the upload as a side effect;
	 * returnicon ignores the returned bitmap. In finally, the connection is disconnected only when
	 * no input stream was obtained.
	 */
	public Bitmap getBitMBitmap(String urlpath)
	{
		Bitmap map = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(urlpath);
			conn = (HttpURLConnection) url.openConnection();
			in = conn.getInputStream();
			map = BitmapFactory.decodeStream(in);
			bitmapToBase64(map);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else if (conn != null)
			{
				conn.disconnect();
			}

		}
		return map;
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100, then as Base64 with DEFAULT flags, which inserts
	 * line breaks. The result is stored in image_file. The upload is started from finally whenever
	 * image_file is non-null; with a null bitmap the field is not set here.
	 */
	public String bitmapToBase64(Bitmap bitmap)
	{
		ByteArrayOutputStream baos = null;
		try
		{
			if (bitmap != null)
			{
				try
				{
					baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					baos.flush();
					baos.close();
					image_file = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		}
		finally
		{
			if (image_file != null)
			{
				uploadicon();
			}
			try
			{
				if (baos != null)
				{
					baos.flush();
					baos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return image_file;
	}

	/**
	 * Sends uid and image_file to update_icon. On success the reply with the avatar directory
	 * prefix removed is stored as iconpath, so the prefix followed by a file name saves just the
	 * file name.
	 */
	public void uploadicon()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				Map<String, String> Welcome_photo = new HashMap<String, String>();
				Welcome_photo.put("uid", uid);
				Welcome_photo.put("image_file_data", image_file);
				String url_register = "http://test.backend.example/service/v22/appuserservice.php?action=update_icon";
				String updateicon = HttpTools.getData(Welcome_photo, url_register);
				// The literal "error" is how HttpTools.getData signals failure to this code.
				if (updateicon.equals("error"))
				{
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
				else
				{
					Editor editor = shared.edit();
					editor.putString("iconpath", updateicon
							.replace("http://test.backend.example/uc_server/data/avatar/000/00/00/", ""));
					editor.commit();
				}
			}
		}).start();
	}

	public void update_profile()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// scid and sname are set by then, because check() lets this run only when the
				// school text is non-empty, and only onActivityResult fills that text.
				Map<String, String> Welcome = new HashMap<String, String>();
				Welcome.put("uid", uid);
				Welcome.put("nickname", qq_nickname);
				Welcome.put("gender", qqgender);
				Welcome.put("scid", scid);
				Welcome.put("sname", sname);
				String url_register = "http://test.backend.example/service/v22/appuserservice.php?action=update_profile";
				String qqstrResult = HttpTools.getData(Welcome, url_register);
				if (qqstrResult.equals("error"))
				{
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
				else
				{
					JSONObject jsonObject = null;
					String json_status = null;
					try
					{
						jsonObject = new JSONObject(qqstrResult);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					finally
					{
						try
						{
							if (jsonObject != null)
							{
								json_status = jsonObject.getString("status");
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						// A parse failure leaves jsonObject null and json_status null, so a reply
						// of "ok" ends up as message 2, as does {"status":"0"}.
						if ("1".equals(json_status))
						{
							// Saved before message 1 is sent, so MainActivity and later screens
							// find the new nickname and school.
							Editor editor = shared.edit();
							editor.putString("nickname", qq_nickname);
							editor.putString("scid", scid);
							editor.putString("sname", sname);
							editor.commit();
							Editor schooleditor = school_shared.edit();
							schooleditor.putString("scid", scid);
							schooleditor.putString("sname", sname);
							schooleditor.commit();

							handler.sendEmptyMessage(1);
						}
						else
						{
							handler.sendEmptyMessage(2);
						}

					}

				}
			}
		}).start();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Assumes data and its extras are present whenever this result code arrives.
		if (resultCode == XixiaoquContants.ARESULT_SELECTE_SCHOOL_CODE)
		{
			scid = data.getExtras().getString("scid");
			sname = data.getExtras().getString("sname");
			qq_school_edit.setText(sname);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Validates only that a school was chosen; the nickname may be empty.
	 */
	public boolean check()
	{
		boolean flag = true;
		if (qq_school_edit.getText().toString().equals("") == true)
		{
			Toast.makeText(getApplicationContext(), "请选择学校！", 500).show();
			flag = false;
		}
		return flag;
	}

	/**
	 * Handles the outcome of registerUser. Codes 22 and 44 both lead to a chat login; 33 and ERROR
	 * only show a toast.
	 */
	Handler huanxinHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case HandlerConstants.ERROR:
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！", 500).show();
				break;
			case 33:
				Toast.makeText(getApplicationContext(), "注册失败，无权限！", Toast.LENGTH_SHORT).show();
				break;
			case 22:
				// 用户已注册，直接登陆
				loginHuanxin();
				break;
			case 44:
				// 同上
				loginHuanxin();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Registers uid with a fixed password, the same one loginHuanxin uses. Error codes other than
	 * the three listed also send 44, so login is still tried.
	 */
	private void registerUser()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					EMChatManager.getInstance().createAccountOnServer(uid, "123456");
					huanxinHandler.sendEmptyMessage(44);
				}
				catch (final EaseMobException e)
				{
					if (e != null)
					{
						int errorCode = e.getErrorCode();
						// 网络错误
						if (errorCode == -1001)
						{
							huanxinHandler.sendEmptyMessage(HandlerConstants.ERROR);
						}
						// 用户已存在
						else if (errorCode == -1015)
						{
							huanxinHandler.sendEmptyMessage(22);
						}
						// 无权限
						else if (errorCode == -1021)
						{
							huanxinHandler.sendEmptyMessage(33);
						}
						else
						{
							huanxinHandler.sendEmptyMessage(44);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Sets the index letter for a contact from its nick, or its username when the nick is empty.
	 * "item_new_friends" gets an empty header and a leading digit gives "#". Otherwise the first
	 * character is converted to pinyin and its first letter upper-cased, so "张三" gives "Z". A
	 * result outside a–z falls back to "#".
	 */
	protected void setUserHearder(String username, User user)
	{
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick()))
		{
			headerName = user.getNick();
		}
		else
		{
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends"))
		{
			user.setHeader("");
		}
		else if (Character.isDigit(headerName.charAt(0)))
		{
			user.setHeader("#");
		}
		else
		{
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z')
			{
				user.setHeader("#");
			}
		}
	}

	/**
	 * Builds a username-to-User map and adds the fixed entries "item_new_friends" and
	 * "item_groups". The map is stored in app memory and in UserDao, and then the blacklist and
	 * groups are fetched from the server. Server failures propagate as EaseMobException to
	 * loginHuanxin.
	 */
	private void processContactsAndGroups() throws EaseMobException
	{
		List<String> usernames = EMContactManager.getInstance().getContactUserNames();
		System.out.println("----------------" + usernames.toString());
		EMLog.d("roster", "contacts size: " + usernames.size());
		Map<String, User> userlist = new HashMap<String, User>();
		for (String username : usernames)
		{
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

		// Keyed by username, so a contact with one of these fixed names would be replaced by the
		// fixed entry.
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
		// 保存黑名单
		EMContactManager.getInstance().saveBlackList(blackList);
		// 获取群聊列表
		EMGroupManager.getInstance().getGroupsFromServer();

	}

	/**
	 * On success, a new thread loads conversations, records uid as the app's user name, then
	 * processes contacts; a failure there is only logged. A login error is also only logged.
	 */
	private void loginHuanxin()
	{
		// 调用sdk登录方法登录聊天服务器
		EMChatManager.getInstance().login(uid, "123456", new EMCallBack()
		{
			@Override
			public void onSuccess()
			{
				new Thread(new Runnable()
				{
					public void run()
					{
						// 加载所有会话到内存
						EMChatManager.getInstance().loadAllConversations();

						// 保存当前用户名
						XixiaoquApp.getInstance().setUserName(uid);
						try
						{
							// 处理好友和群组
							processContactsAndGroups();
						}
						catch (EaseMobException e)
						{
							e.printStackTrace();
							Log.d("main", "获取联系人、黑名单和群组失败！");
							return;
						}
						Log.d("main", "登陆聊天服务器成功！");
					}
				}).start();
			}

			@Override
			public void onError(int code, String message)
			{
				Log.d("main", "登陆聊天服务器失败！");
			}

			@Override
			public void onProgress(int progress, String status)
			{
			}
		});
	}
}
