/*
 * Lists the users from the "supportUsers" extra and opens UserCenter for the tapped one.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixmeto.xixiaoqu.adapter.SupportMemberAdapter;
import com.ixmeto.xixiaoqu.entity.Member;

import java.util.List;

/**
 * 赞过的同学: the users in the "supportUsers" extra; a tap opens the user's page.
 */
public class SupportMemberListActivity extends BaseActivity {

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_member_list);
		// The same list feeds the adapter and the click listener, so a position maps straight to
		// its member.
		final List<Member> members = (List<Member>) getIntent().getSerializableExtra("supportUsers");
		ListView listView = (ListView) findViewById(R.id.support_member_list);
		listView.setAdapter(new SupportMemberAdapter(this, members));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SupportMemberListActivity.this, UserCenter.class);
				// Only the member's uid is passed to the user page.
				intent.putExtra("uid", members.get(position).getUid());
				startActivity(intent);
			}
		});
	}
}
