/*
 * Sends a feedback text for the signed-in user. The click trims and checks the text, disables the
 * button and starts a worker thread that posts uid and content. The handler gets 1 (thanks, page
 * closes), 2 (the server's message, or "提交失败！" when there is none) or ERROR, and re-enables the
 * button each time.
 */
package com.ixmeto.xixiaoqu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

	private EditText contentView;
	private Button submitButton;
	/**
	 * content is set by the click before the thread starts; message is set by the worker just
	 * before it sends case 2.
	 */
	private String uid, content, message;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			submitButton.setEnabled(true);
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "感谢您的反馈！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				break;
			case HandlerConstants.ERROR:
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查!", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		uid = SharedPreferencesTools.getInstance(this).getValue("uid");
		contentView = (EditText) findViewById(R.id.feedback_content);
		submitButton = (Button) findViewById(R.id.feedback_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = contentView.getText().toString().trim();
				// Empty or whitespace-only text is refused here, and nothing is sent.
				if (content.isEmpty()) {
					Toast.makeText(getApplicationContext(), "请输入反馈内容！", Toast.LENGTH_SHORT).show();
				} else {
					// Disabled until the handler answers, so one tap sends one request.
					submitButton.setEnabled(false);
					addFeedback();
				}
			}
		});
	}

	private void addFeedback() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("content", content);
				String result = HttpTools.getData(params,
						"http://test.campus.example/service/v22/appfeedbackservice.php?action=addfeedback");
				// The literal reply "error", and any reply that is not JSON with a status, both
				// end as ERROR.
				if (result.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("1".equals(jsonObject.getString("status"))) {
						handler.sendEmptyMessage(1);
					} else {
						message = jsonObject.optString("message", "提交失败！");
						handler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}
}
