/*
 * Lets a group manager write a notice and push it first to the group's Android devices and then to
 * its iOS devices. onCreate fills the header from the Intent extras. Pressing send starts
 * sendMessageToAndroid on a worker thread, and its success message carries the text and JSON
 * payload back to sendMessageHandler on the main thread. The handler stores them in content and
 * jsonBuffer and only then calls sendMessageToIOS, so the iOS push is sent only after the Android
 * push returns ret_code 0. An empty text or any failure ends in a toast and the screen stays open;
 * full success closes it.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.Options;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShetuanInformActivity extends Activity implements View.OnClickListener {

	private String uid, fid;
	/**
	 * Copied from the launching Intent. sid, sdid and unshurank must be present, because onCreate
	 * calls equals and Float.parseFloat on them.
	 */
	private String title, icon, sid, sdid, unshurank;
	CircularImage shetuan_info_icon;
	TextView inform_detail_name, inform_detail_sort;
	RatingBar inform_ratingbar;
	EditText info_content;
	Button info_send;
	ImageView inform_back;
	/**
	 * Set only by sendMessageHandler after a successful Android push, and read by
	 * sendMessageToIOS. The local buffer in sendMessageToAndroid is a separate object.
	 */
	StringBuffer jsonBuffer;
	String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		fid = intent.getStringExtra("fid");
		title = intent.getStringExtra("title");
		icon = intent.getStringExtra("icon");
		sid = intent.getStringExtra("sid");
		sdid = intent.getStringExtra("sdid");
		unshurank = intent.getStringExtra("unshurank");
		this.setContentView(R.layout.activity_shetuan_inform);
		// Base path for group icons; the icon extra is a file name appended to it.
		String iconstr = "http://test.service.example/data/attachment/group/";
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = Options.getListOptions();
		shetuan_info_icon = (CircularImage) this
				.findViewById(R.id.shetuan_info_icon);
		imageLoader.displayImage(iconstr + icon, shetuan_info_icon, options);
		inform_detail_name = (TextView) this
				.findViewById(R.id.inform_detail_name);
		inform_detail_name.setText(title);
		inform_detail_sort = (TextView) this
				.findViewById(R.id.inform_detail_sort);
		// With sid "5" and sdid "0" the label is school-level, and with sid "5" and sdid "7" it is
		// college-level. With sid "0" it is national whatever sdid holds.
		if (!sid.equals("0") & sdid.equals("0")) {
			inform_detail_sort.setText("校级组织");
		} else if (!sid.equals("0") & !sdid.equals("0")) {
			inform_detail_sort.setText("院级组织");
		} else {
			inform_detail_sort.setText("全国组织");
		}
		inform_ratingbar = (RatingBar) this
				.findViewById(R.id.inform_ratingbar);
		// A missing or non-numeric unshurank throws here, so every caller has to pass it.
		inform_ratingbar.setRating(Float.parseFloat(unshurank));
		info_content = (EditText) this.findViewById(R.id.info_content);
		info_send = (Button) this.findViewById(R.id.info_send);
		inform_back = (ImageView) this.findViewById(R.id.inform_back);
		inform_back.setOnClickListener(this);
		info_send.setOnClickListener(this);
	}

	private Handler sendMessageHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 发送信息给Android端成功，然后再发送信息给IOS端
			case 1:
				// The String[] is {text, payload}, built in sendMessageToAndroid; the fields must
				// be set before sendMessageToIOS reads them.
				String[] sent = (String[]) msg.obj;
				content = sent[0];
				jsonBuffer = new StringBuffer(sent[1]);
				sendMessageToIOS();
				break;
			// 成功给Android端和IOS顿发送成功
			case 2:

				Toast.makeText(ShetuanInformActivity.this, "发送成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			// 网络错误
			case HandlerConstants.ERROR:
				Toast.makeText(ShetuanInformActivity.this, "您的网络出现异常，请检查！",
						Toast.LENGTH_SHORT).show();
				break;
			// 消息正文无内容，无法下发消息
			case 4:
				Toast.makeText(ShetuanInformActivity.this, "发送通知不能为空！",
						Toast.LENGTH_SHORT).show();
				break;
			// 发送失败
			case 999:
				Toast.makeText(ShetuanInformActivity.this, "发送失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private void sendMessageToAndroid() {
		final StringBuffer jsonBuffer = new StringBuffer();

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The text is read inside the worker thread, so what gets sent is the field's
				// value when the thread runs.
				final String content = info_content.getText().toString();
				// Only an exactly empty string is refused with code 4; text made only of spaces is
				// still sent.
				if (!content.equals("")) {
					// 值经过转义，防止引号破坏JSON结构
					jsonBuffer.append("{").append("\"").append("author")
							.append("\"").append(":").append(JSONObject.quote(title))
							.append(",").append("\"")
							.append("description").append("\"").append(":")
							.append(JSONObject.quote(content))
							.append(",").append("\"").append("image")
							.append("\"").append(":").append(JSONObject.quote(icon))
							.append("}");
					// The notice goes out twice: raw as title, and as description inside the
					// payload. For example, title Chess, text Hi and icon a.jpg give the payload
					// {"author":"Chess","description":"Hi","image":"a.jpg"}.
					Map<String, String> params = new HashMap<String, String>();
					params.put("tag", String.valueOf(fid));
					params.put("mtype", "notify");
					params.put("title", content);
					params.put("content", jsonBuffer.toString());
					String sendResult = HttpTools
							.getData(
									params,
									"http://test.service.example/service/apppushservice.php?action=send_message_to_androidalldevices");
					// HttpTools.getData reports a transport failure as the literal "error"; any
					// other reply is parsed as JSON.
					if (sendResult.equals("error"))
						sendMessageHandler.sendEmptyMessage(HandlerConstants.ERROR);
					else {
						try {
							JSONObject json = new JSONObject(sendResult);
							int m = json.getInt("ret_code");
							if (m == 0) {
								// The payload is passed on rather than rebuilt, so the iOS push
								// carries the same content as the Android one.
								sendMessageHandler.obtainMessage(1,
										new String[] { content, jsonBuffer.toString() })
										.sendToTarget();
							} else {
								sendMessageHandler.sendEmptyMessage(999);
							}
						} catch (JSONException e) {
							sendMessageHandler.sendEmptyMessage(999);
							e.printStackTrace();
						}
					}
				} else {
					sendMessageHandler.sendEmptyMessage(4);
				}

			}
		}).start();

	}

	private void sendMessageToIOS() {
		// The fields are copied on the main thread before the worker starts, so a later send
		// cannot change what this thread posts.
		final String iosContent = content;
		final String iosPayload = jsonBuffer.toString();
		new Thread(new Runnable() {

			@Override
			public void run() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("tag", String.valueOf(fid));
				params.put("mtype", "notify");
				params.put("title", iosContent);
				params.put("content", iosPayload);
				String sendResult = HttpTools
						.getData(
								params,
								"http://test.service.example/service/apppushservice.php?action=send_message_to_iosalldevices");
				if (sendResult.equals("error"))
					sendMessageHandler.sendEmptyMessage(HandlerConstants.ERROR);
				else {
					try {
						JSONObject json = new JSONObject(sendResult);
						int m = json.getInt("ret_code");
						if (m == 0) {
							// Code 2 means both pushes succeeded; the handler then shows a toast
							// and finishes.
							sendMessageHandler.sendEmptyMessage(2);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inform_back:
			finish();
			break;
		case R.id.info_send:
			// Each tap starts a new send chain, and nothing blocks repeated taps.
			sendMessageToAndroid();
			break;
		default:
			break;
		}

	}
}
