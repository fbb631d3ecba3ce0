/*
 * Lets a user type a notice for one group and push it first to the group's Android accounts and
 * then to its iOS accounts. onCreate takes uid, fid, title and icon from the launching Intent and
 * shows the group's name and image. Tapping send starts a background request to the Android push
 * endpoint. The handler, on the main thread, starts the iOS request only after the Android one
 * returns ret_code 0, and it closes the screen only after the iOS one also returns 0. Each outcome
 * reaches the user as a message code posted to sendMessageHandler.
 */
package com.ixmeto.xixiaoqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社团通知
 *
 */

public class GroupInformActivity extends Activity implements
		View.OnClickListener {
	String uid, fid, title, icon;
	ImageView inform_back;
	TextView inform_detail_name;
	RatingBar inform_ratingbar;
	CircularImage shetuan_info_icon;
	EditText info_content;
	Button info_send;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");	
		fid = intent.getStringExtra("fid");
		title = intent.getStringExtra("title");
		icon = intent.getStringExtra("icon");

		setContentView(R.layout.activity_shetuan_inform);
		shetuan_info_icon = (CircularImage) findViewById(R.id.shetuan_info_icon);
		// The image URL is the fixed group attachment path followed by the icon file name passed
		// in by the caller.
		XixiaoquUtils.displayGroupImage(
				"http://test.backend.example/data/attachment/group/" + icon,
				shetuan_info_icon);
		inform_detail_name = (TextView) findViewById(R.id.inform_detail_name);
		inform_detail_name.setText(title);
		info_content = (EditText) findViewById(R.id.info_content);
		info_send = (Button) findViewById(R.id.info_send);
		inform_back = (ImageView) findViewById(R.id.inform_back);
		inform_back.setOnClickListener(this);
		info_send.setOnClickListener(this);

	}

	/**
	 * 发送到安卓
	 */

	private void sendMessageToAndroid() {

		// Each send has its own buffer and text, so a second tap can't append to the first's.
		final StringBuffer jsonBuffer = new StringBuffer();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String content = info_content.getText().toString();
				// The text is read on the worker thread. An empty string stops here with code 4,
				// so no request goes out.
				if (!content.equals("")) {
					// Builds {"description":<content>,"fid":"<fid>"}. JSONObject.quote escapes
					// quotes and backslashes in the typed text, so input such as He said "hi"
					// still yields valid JSON. fid is inserted as it is.
					jsonBuffer.append("{").append("\"").append("description")
							.append("\"").append(":")
							.append(JSONObject.quote(content)).append(",")
							.append("\"").append("fid").append("\"").append(":")
							.append("\"").append(fid).append("\"").append("}");

					Map<String, String> params = new HashMap<String, String>();
					// The whole JSON text is sent as the single form field named content.
					params.put("content", jsonBuffer.toString());

					String result = HttpTools
							.getData(params,
									"http://test.backend.example/service/v22/apppushservice.php?action=send_message_to_android_accountlist");

					// A null reply or the literal "error" means the request itself failed and
					// leads to the network toast. A reply that does not parse, or that parses with
					// a nonzero ret_code, leads to 999.
					if (result != null && !result.equals("error")) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							int ret_code = jsonObject.getInt("ret_code");
							if (ret_code == 0) {// 返回0表示成功
								sendMessageHandler.sendEmptyMessage(1);
							} else {
								sendMessageHandler.sendEmptyMessage(999);
							}
						} catch (JSONException e) {
							sendMessageHandler.sendEmptyMessage(999);
							e.printStackTrace();
						}
					} else {
						sendMessageHandler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				} else {
					sendMessageHandler.sendEmptyMessage(4);
				}

			}
		}).start();

	}

	/**
	 * Created on the main thread, so the Toasts, finish() and the chained iOS send all start from
	 * here while the worker threads only post codes. HandlerConstants.ERROR must differ from 1, 2,
	 * 4 and 999 for this switch to compile.
	 */
	private Handler sendMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 安卓发送成功后，发送ios
				sendMessageToIOS();
				break;
			case 2:
				Toast.makeText(GroupInformActivity.this, "通知已经发送",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case HandlerConstants.ERROR:
				Toast.makeText(GroupInformActivity.this, "您的网络出现异常，请检查！",
						Toast.LENGTH_SHORT).show();
				break;
			case 999:
				Toast.makeText(GroupInformActivity.this, "发送失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(GroupInformActivity.this, "发送通知不能为空！",
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	/**
	 * 发送到IOS
	 */
	private void sendMessageToIOS() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reads the text field again at the moment the Android push has succeeded, and
				// does no empty check of its own.
				String content = info_content.getText().toString();
				StringBuffer jsonBuffer2 = new StringBuffer();
				jsonBuffer2.append("{").append("\"").append("description")
						.append("\"").append(":").append(JSONObject.quote(content))
						.append(",").append("\"").append("fid")
						.append("\"").append(":").append("\"").append(fid)
						.append("\"").append("}");

				Map<String, String> params = new HashMap<String, String>();
				params.put("content", jsonBuffer2.toString());

				String result = HttpTools
						.getData(params,
								"http://test.backend.example/service/v22/apppushservice.php?action=send_message_to_iosAccountlist");

				if (result != null && !result.equals("error")) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						int ret_code = jsonObject.getInt("ret_code");
						if (ret_code == 0) {// 返回0表示成功
							// Code 2 is the only path that closes the screen.
							sendMessageHandler.sendEmptyMessage(2);
						} else {
							sendMessageHandler.sendEmptyMessage(999);
						}
					} catch (JSONException e) {
						sendMessageHandler.sendEmptyMessage(999);
						e.printStackTrace();
					}
				} else {
					sendMessageHandler.sendEmptyMessage(HandlerConstants.ERROR);
				}

			}
		}).start();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.inform_back:
			finish();
			break;
		case R.id.info_send:
			sendMessageToAndroid();
			// The sent toast and finish() run in the handler once both pushes return ret_code 0.
			break;
		}
	}
}
