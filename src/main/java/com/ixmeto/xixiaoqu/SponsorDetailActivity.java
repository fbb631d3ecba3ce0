/*
 * Shows one sponsor's details from the Sponsor passed in the starting intent under
 * selectedSponsor, and lets the user call its phone number. onCreate binds the views, underlines
 * the phone text so it reads as tappable, then fills everything through displaySponsorInfo. If the
 * extra is missing, the views are left unfilled.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.sponsor.Sponsor;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

/**
 * 赞助商详细界面
 */
public class SponsorDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView nameView, modelsView, interestsView, contactorView,phoneView,qqView,wechatView;
	private RatingBar rankView;
	private ImageView sponsorIconView;
	private Sponsor selectedSponsor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sponsor_detail);
		
		// Null when the intent carries no such extra, and displaySponsorInfo then skips filling
		// the views.
		selectedSponsor = (Sponsor) getIntent().getSerializableExtra(
				"selectedSponsor");
		ImageView backLayout = (ImageView) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		sponsorIconView = (ImageView) findViewById(R.id.head_image);
		modelsView = (TextView) findViewById(R.id.models);
		interestsView = (TextView) findViewById(R.id.interests);
		contactorView = (TextView) findViewById(R.id.contactor);
		phoneView = (TextView) findViewById(R.id.phone);
		// The OR keeps the paint's existing flags and only adds underline.
		phoneView.getPaint().setFlags(phoneView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG ); //下划线   
		phoneView.setOnClickListener(this);
		qqView = (TextView) findViewById(R.id.qq);
		wechatView = (TextView) findViewById(R.id.wechat);
		nameView = (TextView) findViewById(R.id.sponsorname);
		rankView = (RatingBar) findViewById(R.id.rank);
		displaySponsorInfo();
	}
	private void displaySponsorInfo(){
		if (selectedSponsor != null) {
			nameView.setText(selectedSponsor.getName());
			modelsView.setText(selectedSponsor.getModels());
			interestsView.setText(selectedSponsor.getInterest());
			contactorView.setText(selectedSponsor.getContactor());
			phoneView.setText(selectedSponsor.getPhone());
			qqView.setText(selectedSponsor.getQq());
			wechatView.setText(selectedSponsor.getWechat());
			// The integer rank becomes the rating value, for example rank 4 sets a rating of 4.0.
			rankView.setRating(Float.valueOf(selectedSponsor.getRank()));
			// The icon path is relative and is appended to the attachment base URL. No image is
			// requested when it is null or empty.
			if (selectedSponsor.getIconPath() != null
					&& !selectedSponsor.getIconPath().isEmpty()) {
				XixiaoquUtils.displaySmallActivityImage("http://test.service.example/data/attachment/sponsor/"
						+ selectedSponsor.getIconPath() , sponsorIconView);
			}
		
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backLayout:
				finish();
				break;
			case R.id.phone:
				// ACTION_CALL places the call directly instead of opening the dialer, which on
				// Android needs the call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + selectedSponsor.getPhone()));
				startActivity(intent);
				break;
		}
	}
}
