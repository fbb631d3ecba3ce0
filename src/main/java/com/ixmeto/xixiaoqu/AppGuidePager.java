/*
 * Shows four swipeable intro pages built from TITLES and TEXTS, with a "page/total" counter. The
 * start button stores showguide = "1", opens MainActivity and finishes the guide.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手指导页面：左右滑动的几页介绍，点击开始使用后记下已展示过（showguide），进入主界面
 */
public class AppGuidePager extends BaseActivity {

	/**
	 * TITLES and TEXTS pair up by index. The loop runs over TITLES.length, so TEXTS needs at least
	 * as many entries.
	 */
	private static final String[] TITLES = { "活动", "社团", "约", "我" };
	private static final String[] TEXTS = { "发现校园里的活动，报名参加或者自己发起",
			"找到感兴趣的社团，申请加入，或者创建自己的社团", "发帖、投票，和同学们聊聊",
			"管理个人资料、消息、好友、活动和社团" };

	private ViewPager guidePager;
	private TextView pageNumView;
	private List<View> pages = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_guide);
		guidePager = (ViewPager) findViewById(R.id.guide_pager);
		pageNumView = (TextView) findViewById(R.id.guide_page_num);
		Button startButton = (Button) findViewById(R.id.guide_start);

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TITLES.length; i++) {
			View page = inflater.inflate(R.layout.app_guide_page, null);
			((TextView) page.findViewById(R.id.guide_title)).setText(TITLES[i]);
			((TextView) page.findViewById(R.id.guide_text)).setText(TEXTS[i]);
			pages.add(page);
		}
		// The prebuilt page views are reused. instantiateItem adds the view and returns that same
		// view as its key, so isViewFromObject compares identity. destroyItem only detaches the
		// view, which stays in pages.
		guidePager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		guidePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageNum(position);
			}
		});
		// onPageSelected does not fire for the first page shown, so the counter is set here.
		showPageNum(0);

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记下新手指导已展示过，StartUpViewActivity以后直接进入主界面
				SharedPreferencesTools.getInstance(AppGuidePager.this)
						.storeSingleSharedInfo("showguide", "1");
				Intent intent = new Intent(AppGuidePager.this, MainActivity.class);
				startActivity(intent);
				// Finishing removes the guide from the back stack.
				finish();
			}
		});
	}

	private void showPageNum(int position) {
		// Shows a 1-based position; position 0 of four pages shows "1/4".
		pageNumView.setText((position + 1) + "/" + pages.size());
	}
}
