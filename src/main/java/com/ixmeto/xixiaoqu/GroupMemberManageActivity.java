/*
 * Loads the members of the group given by the "fid" extra and shows them in an expandable list
 * with one group per section. A background thread fetches JSON through HttpTools.getData. Each
 * top-level key becomes a header, and the array under that key becomes that header's members. The
 * thread fills the parallel headers and members lists and then posts a message to extenderHandler.
 * The handler drops sections that have no members, gives the rest to MemberListExtenderAdapter and
 * expands every group. Tapping a member opens UserCenter; a failed load shows a toast.
 */
package com.ixmeto.xixiaoqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.adapter.MemberListExtenderAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.entity.ShetuanMember;
import com.ixmeto.xixiaoqu.utils.HttpTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMemberManageActivity extends Activity {
	ExpandableListView expandableListView;
	private ImageView shetuan_member_back;
	private String fid;
	protected ProgressBar mProgressBar;

	private List<String> headers = new ArrayList<String>();
	private List<List<ShetuanMember>> members = new ArrayList<List<ShetuanMember>>();
	List<ShetuanMember> Members = new ArrayList<ShetuanMember>();
	/**
	 * Maps the name of each section with no members to its index in the response, and is used only
	 * to remove those names from headers.
	 */
	private Map<String, Integer> emptyHeaders = new HashMap<String, Integer>(); // 空的header
	MemberListExtenderAdapter extenderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shetuan_member_manage);

		// 接收传过来的id
		fid = this.getIntent().getStringExtra("fid");
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_member);
		expandableListView = (ExpandableListView) findViewById(R.id.shetuan_member_listview);
		// 分组事件
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// Returning true consumes group taps, so the groups expanded after loading cannot be
			// collapsed by tapping their headers.
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// 孩子事件
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// 跳转到个人中心

				ShetuanMember member = (ShetuanMember) extenderAdapter
						.getChild(groupPosition, childPosition);
				Intent intent = new Intent();
				// Child positions index the adapter's filtered lists, so this is the tapped
				// member; its smid, parsed from the response's "uid" field, is passed as a string
				// extra.
				intent.putExtra("uid", Integer.toString(member.getSmid()));
				intent.setClass(GroupMemberManageActivity.this,
						UserCenter.class);
				startActivity(intent); // 执行Activity切换

				return true;
			}

		});
		shetuan_member_back = (ImageView) findViewById(R.id.shetuan_member_back);
		shetuan_member_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The adapter stays empty here and is only filled and attached in extenderHandler once the
		// fetch succeeds.
		extenderAdapter = new MemberListExtenderAdapter(this);
		initExtenderMemberlist();
	}

	private void initExtenderMemberlist() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				String url = "http://test.example/service/v22/appgroupservice.php?action=get_forum_users_with_structures";
				Map<String, String> memberlist = new HashMap<String, String>();
				memberlist.put("fid", fid);
				String memberResult = HttpTools.getData(memberlist, url);
				// A network failure is reported as the literal string "error", which sends
				// HandlerConstants.ERROR so the handler shows the toast.
				if (memberResult.equals("error")) {
					// 网络出现异常
					extenderHandler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					// Clearing first keeps headers and members aligned index by index for this
					// response.
					headers.clear();
					members.clear();
					try {
						JSONObject jsonObject = new JSONObject(memberResult);
						// Headers follow the order that the JSONObject's key iterator returns them
						// in.
						Iterator it = jsonObject.keys();
						// 取出部门名称
						while (it.hasNext()) {
							headers.add(it.next().toString());
						}
						// Each pass appends one list to members, so members.get(k) always belongs
						// to headers.get(k), even when the list is empty.
						for (String header : headers) {
							List<ShetuanMember> headerMembers = new ArrayList<ShetuanMember>();
							JSONArray jsonMembers = jsonObject
									.getJSONArray(header);
							for (int k = 0; k < jsonMembers.length(); k++) {

								JSONObject member = jsonMembers
										.getJSONObject(k);
								ShetuanMember stm = new ShetuanMember();
								// The ids arrive as strings; a non-numeric value makes parseInt
								// throw, which falls into the catch and sends 999.
								stm.setFsid(Integer.parseInt(member
										.getString("fsid")));
								stm.setFsname(member.getString("fsname"));
								stm.setSmid(Integer.parseInt(member
										.getString("uid")));
								stm.setSmname(member.getString("username"));
								stm.setIconpath(member.getString("iconpath"));
								stm.setZwid(Integer.parseInt(member
										.getString("fpid")));
								stm.setZhiwu(member.getString("fpname"));
								headerMembers.add(stm);
							}
							Members.addAll(headerMembers);
							members.add(headerMembers);
						}
						// A "what" of 1 tells the handler that parsing finished and the lists are
						// ready.
						extenderHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						extenderHandler.sendEmptyMessage(999);
						e.printStackTrace();
					}

				}
			}

		}).start();

	}

	// 备份列表，用来存储获取到的成员信息
	List<List<ShetuanMember>> tempMembers = new ArrayList<List<ShetuanMember>>();
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler extenderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mProgressBar.setVisibility(View.GONE);

				// Example: headers [A, B, C] with 2, 0 and 3 members give emptyHeaders {B=1} and
				// tempMembers [A's list, C's list]; removing B then leaves headers [A, C], which
				// still lines up with tempMembers.
				for (int k = 0; k < headers.size(); k++) {
					if (members.get(k).size() == 0) {
						emptyHeaders.put(headers.get(k), k);
					} else {
						tempMembers.add(members.get(k));
					}
				}

				for (Map.Entry<String, Integer> emptyheader : emptyHeaders
						.entrySet()) {
					headers.remove(emptyheader.getKey());
				}

				extenderAdapter.setHeaders(headers);
				mProgressBar.setVisibility(View.GONE);
				extenderAdapter.setMembers(tempMembers);
				expandableListView.setAdapter(extenderAdapter);

				// Expands every remaining group, so all members are visible at once.
				for (int i = 0; i < extenderAdapter.getGroupCount(); i++) {
					expandableListView.expandGroup(i);
				}
			} else if (msg.what == HandlerConstants.ERROR || msg.what == 999) {
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(GroupMemberManageActivity.this,
						"您的网络出现异常，请检查！", Toast.LENGTH_LONG).show();
			}
			super.handleMessage(msg);
		}
	};

}
