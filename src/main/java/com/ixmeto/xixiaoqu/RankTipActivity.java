/*
 * Shows the user's level from the "rankNum" intent extra, with a back button that closes the
 * screen.
 */
package com.ixmeto.xixiaoqu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RankTipActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_tip);
		String rankNum = getIntent().getStringExtra("rankNum");
		TextView currentRankView = (TextView) findViewById(R.id.currentRank);
		// A missing or empty extra shows "Lv1"; "3" shows "Lv3".
		if (null == rankNum || rankNum.isEmpty())	{
			currentRankView.setText("Lv1");
		} else {
			currentRankView.setText("Lv" + rankNum);
		}
		ImageView backBtn = (ImageView) findViewById(R.id.detailback);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
