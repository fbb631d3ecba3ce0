/*
 * Shows the current user's posts and commented posts as two swipeable pages with two tab labels.
 * The index of each tab in tabs matches the fragment at the same position in the pager's list: a
 * tab tap selects that page, and a page change recolours the tabs. Only the posts fragment is
 * given the uid from preferences.
 */
package com.ixmeto.xixiaoqu;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.adapter.XixiaoquViewPagerAdapter;
import com.ixmeto.xixiaoqu.bbs.MyCommentsFragment;
import com.ixmeto.xixiaoqu.bbs.MySubjectFragment;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的帖子 / 我的评论: the current user's posts and the posts the user commented on, as two pages.
 */
public class MyBBSActivity extends BaseActivity {

	private ViewPager mViewPager;
	private TextView[] tabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bbs);
		mViewPager = (ViewPager) findViewById(R.id.my_bbs_viewpager);
		tabs = new TextView[] { (TextView) findViewById(R.id.my_subject_tab),
				(TextView) findViewById(R.id.my_comment_tab) };
		for (int i = 0; i < tabs.length; i++) {
			// A final copy of the loop index, so each listener keeps its own page number.
			final int page = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(page);
				}
			});
		}

		MySubjectFragment subjectFragment = new MySubjectFragment();
		// The posts page gets the uid from preferences; the comments fragment is created without
		// it.
		subjectFragment.setUid(SharedPreferencesTools.getInstance(this).getValue("uid"));
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(subjectFragment);
		// Fragment order must match the tabs array: index 0 is the posts tab and index 1 is the
		// comments tab.
		list.add(new MyCommentsFragment());
		mViewPager.setAdapter(new XixiaoquViewPagerAdapter(getSupportFragmentManager(), list));
		// onPageSelected fires only on a change, so until the first swipe or tap the tab colours
		// are the ones set in the layout.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < tabs.length; i++) {
					// The selected tab turns blue and the others dark grey, so exactly one tab is
					// highlighted after each change.
					tabs[i].setTextColor(i == position ? Color.parseColor("#3A9BDC") : Color.parseColor("#333333"));
				}
			}
		});
	}
}
