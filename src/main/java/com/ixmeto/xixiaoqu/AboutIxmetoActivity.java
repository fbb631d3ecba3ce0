/*
 * Shows a static about screen whose only behavior is closing itself when the back image is tapped.
 * The activity registers itself as that image's click listener.
 */
package com.ixmeto.xixiaoqu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class AboutIxmetoActivity extends BaseActivity implements View.OnClickListener{

	private ImageView about_ixmeto_back;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_ixmeto);
		
		about_ixmeto_back = (ImageView) findViewById(R.id.about_ixmeto_back);
		about_ixmeto_back.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// Taps on any view other than the back image are ignored.
		switch(v.getId()){
		case R.id.about_ixmeto_back:
			finish();
			break;
		default:
			break;
		}		
	}

}
