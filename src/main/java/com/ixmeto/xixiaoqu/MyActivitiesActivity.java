/*
 * Hosts two fragment tabs in a FragmentTabHost, with a back button that closes the screen and a
 * second button that opens HuodongStyleActivity. initView pairs each fragment class with the title
 * string at the same index, using that title both as the tab tag and as the text of an inflated
 * indicator view. The selected index is kept in currentTabIndex, starting at 0.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.myactivity.fragment.MyActivityJoinFragment;
import com.ixmeto.xixiaoqu.myactivity.fragment.MyActivitySponsorFragment;

public class MyActivitiesActivity extends FragmentActivity implements TabHost.OnTabChangeListener, View.OnClickListener{
	
	private FrameLayout myactivities_found;
	private FrameLayout myactivities_back;
	
	private FragmentTabHost ftabhost;
	private LayoutInflater inflater; 
	private TextView tv_title;
	
	/**
	 * fragment and title are parallel arrays; the loop in initView runs over fragment.length, so
	 * title needs at least as many entries.
	 */
	@SuppressWarnings("rawtypes")
	private Class fragment[] = {MyActivityJoinFragment.class,MyActivitySponsorFragment.class};
	private int title[] = {R.string.myactivities_tab1,R.string.myactivities_tab3};
	private int currentTabIndex = 0;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_activities);
		
		myactivities_found = (FrameLayout) findViewById(R.id.myactivities_found);
		myactivities_back = (FrameLayout) findViewById(R.id.myactivities_back);
		initView();
		
		myactivities_back.setOnClickListener(this); 
		myactivities_found.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myactivities_back:
			finish();
			break;
		case R.id.myactivities_found:
			Intent intent_found = new Intent(this,HuodongStyleActivity.class);
			startActivity(intent_found);
			break;
		default:
			break;
		}
	}
	
	private void initView(){  
		inflater = LayoutInflater.from(this);  
		ftabhost = (FragmentTabHost) findViewById(R.id.myac_tabhost);
		// setup must run before any addTab, and it names R.id.myac_realtabcontent as the container
		// where the selected fragment is placed.
		ftabhost.setup(this, getSupportFragmentManager(), R.id.myac_realtabcontent);

		for(int i =0 ;i < fragment.length;i++){ 
		TabHost.TabSpec tabSpec = ftabhost.newTabSpec(getResources().getString(title[i])).setIndicator(getTabView(i));
		ftabhost.addTab(tabSpec, fragment[i], null);
		// The tab widget's child at index i exists only once that tab has been added, so the
		// background is set inside the loop after addTab.
		ftabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_bg_selector);
		}
		ftabhost.setOnTabChangedListener(this);
		ftabhost.getTabWidget().setDividerDrawable(null);
		ftabhost.setCurrentTab(currentTabIndex);
	}     
	
	public View getTabView(int index){            
		// A new indicator view is inflated per call; tv_title ends up pointing at the last tab's
		// label.
		View view = inflater.inflate(R.layout.myactivities_tab_item_view, null);              
		tv_title = (TextView) view.findViewById(R.id.tv_title);  
		tv_title.setText(title[index]);  
		return view;
	}
	
	@Override
	public void onTabChanged(String title) {
		// The index is read back from the host; the tag passed in is not used.
		currentTabIndex = ftabhost.getCurrentTab();
	}

	
	
}
