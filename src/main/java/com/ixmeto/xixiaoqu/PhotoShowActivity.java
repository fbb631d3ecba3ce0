/*
 * Shows the image whose address arrives in the "url" intent extra, loaded through
 * XixiaoquUtils.displayActivityImage; tapping the back image closes the screen.
 */
package com.ixmeto.xixiaoqu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

public class PhotoShowActivity extends BaseActivity implements View.OnClickListener{
	ImageView photo_show;
	ImageView photo_show_back;
	String url;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_show);
		url = getIntent().getStringExtra("url");
		photo_show_back = (ImageView)findViewById(R.id.photo_show_back);
		photo_show_back.setOnClickListener(this);
		photo_show = (ImageView)findViewById(R.id.photo_show);
		XixiaoquUtils.displayActivityImage(url,photo_show);

	}
	@Override
	public void onClick(View v) {
		// Only the back image registers this listener, so its id is the only one handled.
		switch (v.getId()){
			case R.id.photo_show_back:
				finish();
				break;
		}
	}
}
