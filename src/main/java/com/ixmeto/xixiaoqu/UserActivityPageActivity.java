/*
 * Shows a user's joined and sponsored activities on two ViewPager pages, with a sliding underline
 * beneath the two tab labels. onCreate compares the uid extra with the stored current uid to set
 * the static isSameUser flag and the tab wording. It then measures the screen for the underline
 * offsets and builds the pager. Tab clicks move the pager, and page changes animate the underline,
 * using currPosition to know where it sits.
 */
package com.ixmeto.xixiaoqu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.adapter.XixiaoquViewPagerAdapter;
import com.ixmeto.xixiaoqu.myactivity.fragment.MyActivityJoinFragment;
import com.ixmeto.xixiaoqu.myactivity.fragment.MyActivitySponsorFragment;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.List;

public class UserActivityPageActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_bottom_line;
	private ViewPager mViewPager;
	List<Fragment> list = new ArrayList<Fragment>();

	/**
	 * Static, so it is shared across the process; each onCreate reassigns it, so it reflects the
	 * most recently opened page.
	 */
	public static boolean isSameUser = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_viewpager);
		FrameLayout myactivities_back = (FrameLayout) this
				.findViewById(R.id.myactivities_back);
		myactivities_back.setOnClickListener(this);
		mViewPager = (ViewPager) this.findViewById(R.id.societyviewpager);
		iv_bottom_line = (ImageView) this.findViewById(R.id.iv_bottom_line);
		TextView findActivities = (TextView) this.findViewById(R.id.myjoin);
		findActivities.setOnClickListener(new MyClickListener(0));
		TextView findGroup = (TextView) this.findViewById(R.id.mysponsor);
		findGroup.setOnClickListener(new MyClickListener(1));

		String targetUid = this.getIntent().getStringExtra("uid");
		String currUid = SharedPreferencesTools.getInstance(this).getValue(
				"uid");
		// With no stored login the viewer becomes "-1", so the check below treats them as a
		// different user unless the target uid is also "-1".
		if (currUid == null || currUid.isEmpty()) {
			currUid = "-1";
		}

		if (currUid != null && targetUid.equals(currUid)) {
			isSameUser = true;
		} else {
			isSameUser = false;

			// On another user's page the tab labels switch to third-person wording.
			findActivities.setText("他参加的");
			findGroup.setText("他发起的");
		}

		// Sets first and second, which the page listener uses once the pager is built.
		initWidth();
		initViewPager();

	}

	private void initViewPager() {
		list.clear();
		Fragment fragment1 = new MyActivityJoinFragment();
		Fragment fragment2 = new MyActivitySponsorFragment();

		list.add(fragment1);
		list.add(fragment2);

		mViewPager.setAdapter(new XixiaoquViewPagerAdapter(
				getSupportFragmentManager(), list));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyViewPagerChangedListener());
	}

	// 初始化width
	private int first = 0;
	private int second = 0;

	private void initWidth() {
		int w = iv_bottom_line.getLayoutParams().width;
		Log.d("lineWidth ", w + "");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		// Each tab is half the screen wide, so the underline slides by half the width; a
		// 1080-pixel screen gives 540 for both offsets.
		first = (width / 2);
		second = (width / 2);
	}

	/**
	 * Page index the underline currently sits under; onPageSelected compares it to choose the
	 * slide direction.
	 */
	private int currPosition = 0;

	class MyClickListener implements View.OnClickListener {

		private int index = 0;

		public MyClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Only moves the pager; the underline follows through onPageSelected.
			mViewPager.setCurrentItem(index);

		}

	}

	class MyViewPagerChangedListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			Log.d("onchanged", "onchanged " + position);

			TranslateAnimation ta = null;

			// Only a move between pages 0 and 1 builds an animation; reselecting the current page
			// leaves ta null and the line stays put.
			switch (position) {
			case 0:
				if (currPosition == 1) {
					ta = new TranslateAnimation(first, 0, 0, 0);
				}
				break;
			case 1:
				if (currPosition == 0) {
					ta = new TranslateAnimation(0, second, 0, 0);
				}
				break;
			}

			currPosition = position;
			if (ta != null) {
				ta.setDuration(300);
				// Keeps the line at the end point, since a TranslateAnimation does not change the
				// view's layout position.
				ta.setFillAfter(true);

				iv_bottom_line.startAnimation(ta);
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myactivities_back:

			this.finish();

			break;
		default:
			break;
		}
	}

}
