/*
 * Handles callbacks from the Tencent XG push SDK. When a notification is shown, it saves the
 * notification through NotificationService and broadcasts screen refreshes. If the notification's
 * custom JSON carries a description, a background thread also fetches attributes for its fid over
 * HTTP and inserts a row into the local xixiaoquinfo table. A click opens InformActivity or stores
 * the pid in a static field. The register, unregister and tag callbacks only log their outcome,
 * and show does nothing.
 */
package com.ixmeto.xixiaoqu;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.ixmeto.xixiaoqu.bean.XixiaoquMessageModel;
import com.ixmeto.xixiaoqu.common.NotificationService;
import com.ixmeto.xixiaoqu.information.InforSQLiteHelper;
import com.ixmeto.xixiaoqu.information.InformationDBManager;
import com.ixmeto.xixiaoqu.po.XGNotification;
import com.ixmeto.xixiaoqu.utils.DateUtils;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	// 自定义log标签
	public static final String LogTag = "TPushReceiver";
	/**
	 * Static, so every receiver instance shares it; it is set only when a clicked notification has
	 * a pid but no description, so the last such click wins.
	 */
	public static String pid;
    InforSQLiteHelper dbHelper;
    /**
     * Broadcast after each shown notification has been saved, so listening list screens reload.
     */
    private Intent intent = new Intent("com.ixmeto.xixiaoqu.UPDATE_LISTVIEW");
	InformationDBManager dbManager;

	// 显示处理结果（当前不做任何显示）
	private void show(Context context, String text) {
	}

	// 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
	    // Both helpers are rebuilt on every shown notification; requestSaveNewMessage later reads
	    // dbHelper from its own thread.
	    dbManager = new InformationDBManager(context);
        dbHelper = new InforSQLiteHelper(context,"information_v4.db");

	if (context == null || notifiShowedRlt == null) {
	    return;
	}

		XGNotification notific = new XGNotification();
		notific.setMsg_id(notifiShowedRlt.getMsgId());
		notific.setTitle(notifiShowedRlt.getTitle());
		// The saved notification body is this fixed text, not the pushed content.
		notific.setContent("发来一条新消息!");

		String message = notifiShowedRlt.getCustomContent();

		// With empty or absent custom content, the JSON handling and the three refresh broadcasts
		// are skipped, but the notification is still saved below.
		if (message != null && message.length() != 0) {
			try {
				JSONObject jsonObject = new JSONObject(message);
				if (!jsonObject.isNull("description")) {
					XixiaoquMessageModel messageModel = new XixiaoquMessageModel();
					messageModel.setUid(SharedPreferencesTools.getInstance(context).getValue("uid"));
					messageModel.setName(jsonObject.getString("description"));
					messageModel.setAddtime(dbManager.returnTime());
					messageModel.setStatus(0);
					// fid takes priority over aid; with neither, no fid or type is set here.
					if (!jsonObject.isNull("fid")) {
						messageModel.setFid(jsonObject.getString("fid"));
						messageModel.setType(1);
					} else if (!jsonObject.isNull("aid")) {
						messageModel.setFid(jsonObject.getString("aid"));
						messageModel.setType(1);
					}
					messageModel.setContent(jsonObject.getString("description"));
					requestSaveNewMessage(context, messageModel);

				} else if (!jsonObject.isNull("pid")) {
				}
				// These refreshes go out whenever the JSON parses, even with neither description
				// nor pid; a JSONException skips them.
				Intent intentRefresh = new Intent("xixiaoqu.message.update.label");
				context.sendBroadcast(intentRefresh);
				Intent intentPersonalRefresh = new Intent("xixiaoqu.message.personal.update.label");
				context.sendBroadcast(intentPersonalRefresh);
				Intent intentMessageRefresh = new Intent("action.bbs.comments.message.refresh");
				context.sendBroadcast(intentMessageRefresh);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		notific.setNotificationActionType(notifiShowedRlt
				.getNotificationActionType());
		notific.setActivity(notifiShowedRlt.getActivity());
		notific.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(Calendar.getInstance().getTime()));

		NotificationService.getInstance(context).save(notific);

		context.sendBroadcast(intent);
		show(context, "您有1条新消息, " + "通知被展示 ， " + notifiShowedRlt.toString());

	}
	// 反注册
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// An errorCode of 0 means success; any other code is appended to the logged text.
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 设置标签
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 删除标签
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}



	// 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
    @Override
    public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";

		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Any action type other than 0 or 2 leaves text empty, so an empty line is logged.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击
			if (customContent != null && customContent.length() != 0) {
				try {
					JSONObject jsonObject = new JSONObject(customContent);
					if (!jsonObject.isNull("description")) {
						Intent messageIntent = new Intent(context, InformActivity.class);
						// Starting an activity from a non-Activity context requires
						// FLAG_ACTIVITY_NEW_TASK.
						messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(messageIntent);

					} else if (!jsonObject.isNull("pid")) {
						// The pid is only remembered in the static field; no screen is opened for
						// it here.
						pid = jsonObject.getString("pid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}
		Log.d(LogTag, text);
		show(context, text);
    }

	// 注册结果
    @Override
    public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		
		String text = "";
		if (errorCode == 0) {
			text = message + "注册成功";
			// 在这里拿token
			message.getToken();

		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
    }

	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
	}

	/**
	 * Runs the network and database work off the caller's thread. Failures are only printed, and
	 * no result is returned or broadcast.
	 */
	private void requestSaveNewMessage(final Context context,final XixiaoquMessageModel currentMessageModel) {
		new Thread(new Runnable() {

			@Override
			public void run() {
                // Without a fid there is nothing to look up, so no request is sent and no row is
                // written.
                if(currentMessageModel == null || currentMessageModel.getFid() == null ||currentMessageModel.getFid().isEmpty()){
                    return;
                }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("fid", currentMessageModel.getFid() );
                    String requestURL = "http://api.example/service/v22/appgroupservice.php?action=get_simple_attributes_by_fid";
                    try {
                        //提交请求
                        String requestValue = HttpTools.getData(params, requestURL);
                        // A null reply means nothing is stored.
                        if (requestValue !=null) {
                        	JSONObject object = new JSONObject(requestValue);
							SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
							try {
							ContentValues cv = new ContentValues();
							// getString throws JSONException when name or icon is missing, so the
							// outer catch drops the whole row; the finally block still closes the
							// database.
							if (object.getString("name")!=null) {
								cv.put("name", object.getString("name"));
							}
                            cv.put("fid", currentMessageModel.getFid());
							cv.put("content", currentMessageModel.getContent());
							// Uses a two-digit year, unlike the four-digit update_time on the
							// saved notification.
							cv.put("addtime", DateUtils.getCurrentDateTime("yy-MM-dd HH:mm:ss"));
							cv.put("status", 0);
							cv.put("uid", SharedPreferencesTools.getInstance(context).getValue("uid"));
							// The type is 1 when the push carried a fid or an aid.
							cv.put("type", currentMessageModel.getType());
							if (object.getString("icon")!=null) {
								cv.put("image", object.getString("icon"));
							}
							// The row joins the server's name and icon, stored as image, with the
							// pushed fid, description, type and the stored uid.
							sqliteDatabase.insert("xixiaoquinfo", null, cv);
							} finally {
								sqliteDatabase.close();
							}
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

			}
		}).start();
	}
}
