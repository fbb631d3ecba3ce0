/*
 * Shows the text from the "weixinmessage" extra in a single TextView; a null or empty extra leaves
 * the layout's own text.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class WeixinMessage extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weixinmessage);

		Intent intent = getIntent();
		String weixinmessage = intent.getStringExtra("weixinmessage");

		TextView mweixinmessage = (TextView) WeixinMessage.this
				.findViewById(R.id.weixinmessage);

		if (weixinmessage != null && !weixinmessage.isEmpty()) {
			mweixinmessage.setText(weixinmessage);
		}

	}
}
