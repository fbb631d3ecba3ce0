/*
 * Loads a club's members grouped under headings and shows them in an ExpandableListView with every
 * group expanded. onCreate reads the fid extra, wires the views and calls initExtenderMemberlist.
 * That method fetches and parses the JSON on a background thread into headers and a parallel
 * members list, then signals extenderHandler. The handler runs on the main thread, drops empty
 * groups, hands the rest to the adapter and expands them; a failure shows one of two toasts
 * instead.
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

/**
 * 社团成员管理界面（Extender）
 */
public class ShetuanMemberManageActivity extends Activity {

	ExpandableListView expandableListView;
	private List<String> headers = new ArrayList<String>();
	/**
	 * Parallel to headers: members.get(i) holds the people under headers.get(i); both are cleared
	 * and refilled together.
	 */
	private List<List<ShetuanMember>> members = new ArrayList<List<ShetuanMember>>();
	private Map<String,String> memberlist= new HashMap<String, String>();
	/**
	 * Names of headings whose member list came back empty, mapped to their original index; used by
	 * the handler to prune headers.
	 */
	private Map<String,Integer> emptyHeaders = new HashMap<String,Integer>();
	protected ProgressBar mProgressBar;
	MemberListExtenderAdapter extenderAdapter;
	private ImageView shetuan_member_back;
	private String fid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shetuan_member_manage);
		
		Intent intent = getIntent();
		fid = intent.getStringExtra("fid");
		
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_member);
		
		expandableListView = (ExpandableListView)findViewById(R.id.shetuan_member_listview);
		expandableListView.setOnGroupClickListener( new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
					// Returning true consumes the header tap, so the user cannot collapse a group.
					return true;
			}
		});
		//社团成员界面返回上一级目录
		shetuan_member_back = (ImageView)findViewById(R.id.shetuan_member_back);
		shetuan_member_back.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		extenderAdapter = new MemberListExtenderAdapter(this);
		
		initExtenderMemberlist();
		
	}

	private void initExtenderMemberlist() {
		
		//联网读取每个成员的数据，并创建ShetuanMember对象，同时把每个分组的成员列表放进members中
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 请求参数
				memberlist.put("fid", fid);
				
				String memberResult = HttpTools.getData(memberlist, "http://test.example/service/appgroupservice.php?action=get_forum_users_with_structures");
				
				// The literal "error" marks a connection failure and maps to ERROR.
				if ( memberResult.equals("error") ) { //联网异常
					extenderHandler.sendEmptyMessage(HandlerConstants.ERROR);
					
				} else {
					// Clearing first keeps headers and members in step, since both are refilled
					// index by index below.
					headers.clear();
					members.clear();
					
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(memberResult);
						Iterator iterator = jsonObject.keys();
						
						while( iterator.hasNext() ) {
							// Each top-level key becomes one group heading, in the order the key
							// iterator returns them.
							headers.add( iterator.next().toString() );
						}
						
						// Each heading's value must be an array of member objects; getJSONArray
						// throws if it is not, which lands in the 999 branch.
						for(String str:headers) {
							List<ShetuanMember> mems = new ArrayList<ShetuanMember>(); 
							JSONArray memberArray = jsonObject.getJSONArray(str);
							
							for (int i = 0; i < memberArray.length(); i++) {
								JSONObject member = memberArray.getJSONObject(i);
								ShetuanMember stm = new ShetuanMember();
								// The ids arrive as strings; a non-numeric value throws
								// NumberFormatException, caught below as a parse failure.
								stm.setFsid(Integer.parseInt(member.getString("fsid")));
								stm.setFsname(member.getString("fsname"));
								stm.setSmid(Integer.parseInt(member.getString("uid")));
								stm.setSmname(member.getString("username"));
								stm.setZwid(Integer.parseInt(member.getString("fpid")));
								stm.setZhiwu(member.getString("fpname"));
								mems.add(stm);
							}
							
							members.add(mems);
						}
						
						extenderHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						extenderHandler.sendEmptyMessage(999);
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	List<List<ShetuanMember>> tempMembers = new ArrayList<List<ShetuanMember>>();
	Handler extenderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				if(msg.what == 1) { //数据加载完成，去掉空分组后显示

				mProgressBar.setVisibility(View.GONE);
				
				// Walks headers and members by the same index, so both lists must be the same
				// length. Example: headers [A, B, C] with list sizes [2, 0, 1] puts B→1 into
				// emptyHeaders and the lists for A and C into tempMembers.
				for(int i=0;i<headers.size();i++) {
					if(members.get(i).size() == 0) {
						emptyHeaders.put(headers.get(i), i);
					} else {
						tempMembers.add(members.get(i));
					}
				}
				
				// Removing by name leaves headers as [A, C] in the example, matching tempMembers
				// index for index.
				for(Map.Entry<String, Integer> entry:emptyHeaders.entrySet()){
					headers.remove(entry.getKey());
				}
				
				extenderAdapter.setHeaders(headers);
				mProgressBar.setVisibility(View.GONE);
				extenderAdapter.setMembers(tempMembers);
				expandableListView.setAdapter(extenderAdapter);
				// Expanding each group after the adapter is attached, together with the header tap
				// listener, keeps all groups open.
				for (int i = 0; i < extenderAdapter.getGroupCount(); i++) 
					expandableListView.expandGroup(i);
				}else if(msg.what == HandlerConstants.ERROR){
					// 联网异常
					mProgressBar.setVisibility(View.GONE);
					Toast.makeText(ShetuanMemberManageActivity.this,"您的网络出现异常，请检查！",Toast.LENGTH_LONG).show();
				}else if(msg.what == 999){
					// 数据解析异常
					mProgressBar.setVisibility(View.GONE);
					Toast.makeText(ShetuanMemberManageActivity.this,"数据加载失败，请稍后重试！",Toast.LENGTH_LONG).show();
				}
			
			super.handleMessage(msg);
		}
	};
	
}
