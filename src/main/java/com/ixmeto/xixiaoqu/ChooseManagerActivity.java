/*
 * Lets the user pick one member of the group given by the "fid" extra, from an expandable list
 * grouped by the keys of the server's JSON reply, and returns that pick to the caller. onCreate
 * reads the extras, starts the background fetch and wires the child-click listener. The worker
 * thread fills headers and members, then posts 1, ERROR or 999 to extenderHandler. On the main
 * thread that handler drops empty groups, binds the adapter and expands the groups. A member
 * already named in the comma-separated "uids" extra is refused; otherwise the result is code 1, or
 * code 2 in transfer mode after a confirm dialog.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.adapter.MemberListExtenderAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.dialog.CommonChooseDialog;
import com.ixmeto.xixiaoqu.entity.ShetuanMember;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseManagerActivity extends BaseActivity implements View.OnClickListener{
	ImageView choose_manager_back;
	ExpandableListView chooseListView;
	
	MemberListExtenderAdapter extenderAdapter;
	 
	protected ProgressBar mProgressBar;
	
	/**
	 * fid identifies the group sent to the server; uids is the comma-separated list of members who
	 * already hold the role.
	 */
	String fid,uids;
	private boolean isTransfer;
	private TextView titleTextView;
	CommonChooseDialog confirmChooseDialog;
	private List<String> headers= new ArrayList<String>();
	/**
	 * Parallel to headers by index: members.get(i) holds the people under headers.get(i) until
	 * empty groups are filtered out.
	 */
	private List<List<ShetuanMember>> members = new ArrayList<List<ShetuanMember>>();
	/**
	 * Flat list that accumulates every parsed member across all groups.
	 */
	List<ShetuanMember> Members = new ArrayList<ShetuanMember>();
	/**
	 * Header name to original index, recorded only for groups whose member list came back empty.
	 */
	private Map<String,Integer> emptyHeaders= new HashMap<String,Integer>();
	/**
	 * Non-empty groups in their original order, so after empty names are removed from headers the
	 * two lists line up again by index.
	 */
	List<List<ShetuanMember>> tempMembers = new ArrayList<List<ShetuanMember>>();
	String[] existedManagers;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_manager);
		
		Intent intent = getIntent();
		fid = intent.getStringExtra("fid");
		uids = intent.getStringExtra("uids");
		isTransfer = intent.getBooleanExtra("isTransfer", false);
		// Splitting only non-empty input leaves existedManagers null, which the click handler
		// treats as no exclusions; "12,5" becomes ["12","5"].
		if (uids != null && !uids.isEmpty()) {
			existedManagers = uids.split(",");
		}
	    initExtenderMemberlist();
	    
		choose_manager_back = (ImageView) findViewById(R.id.choose_manager_back);
		choose_manager_back.setOnClickListener(this);
		 mProgressBar = (ProgressBar) findViewById(R.id.progressBar_member);
		 titleTextView = (TextView) findViewById(R.id.ashetuan_member_title_recent);
		 if (isTransfer) {
			 titleTextView.setText("转让");
		} else {
			titleTextView.setText("设置管理员");
		}
		chooseListView = (ExpandableListView) findViewById(R.id.choose_manager_listview);
		chooseListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, final int childPosition, long id) {
				
				final Intent intent = new Intent();
				ShetuanMember member = (ShetuanMember) extenderAdapter.getChild(groupPosition, childPosition);
				
				int index = -1;
				if (existedManagers != null) {
					// binarySearch needs a sorted array; sorting is by string order, so a match
					// requires the exact text of the uid, e.g. "5" finds "5" but not "05".
					Arrays.sort(existedManagers);
					index =Arrays.binarySearch(existedManagers, Integer.toString(member.getSmid()));
				}
				
				// An existing manager closes the screen with a toast and without setting any
				// result.
				if (existedManagers != null && index >=0) {
					Toast.makeText(ChooseManagerActivity.this, R.string.existed_manager, Toast.LENGTH_LONG).show();
					finish();
				}else {
					intent.putExtra("uid", Integer.toString(member.getSmid()));
					intent.putExtra("nickname", member.getSmname());
					if (isTransfer) {
						// Transfer mode defers setResult until the dialog's confirm button, so
						// cancelling leaves the screen open with nothing returned.
						confirmChooseDialog = new CommonChooseDialog(ChooseManagerActivity.this, R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.cannel_exit:
									confirmChooseDialog.dismiss();
									break;
								case R.id.sure_exit:
									confirmChooseDialog.dismiss();
									// Result code 2 marks a transfer, while the plain manager pick
									// below returns 1; both carry "uid" and "nickname".
									setResult(2, intent);
									finish();					
									break;
		
								default:
									break;
								}
							}
						}, "确定转让给\"" + member.getSmname() + "\"吗?");
						XixiaoquUtils.displayDialog(confirmChooseDialog);
					}else {
						setResult(1,intent);
						finish();
					}
				
				}
				// Returning true marks the child click as handled.
				return true;
			}
			
		});
		// Created after the fetch thread starts, but handler messages are only processed after
		// onCreate returns, so the adapter exists by the time extenderHandler uses it.
		extenderAdapter = new MemberListExtenderAdapter(ChooseManagerActivity.this); 
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_manager_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	private void initExtenderMemberlist() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> memberlist = new HashMap<String, String>();
				memberlist.put("fid", fid);				
				String memberResult = HttpTools.getData(memberlist, "http://test.campus-service.example/service/v22/appgroupservice.php?action=get_forum_users_with_structures");
				// The literal "error" reply is treated as a network failure.
				if (memberResult.equals("error")) {
					extenderHandler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					// Cleared on the worker thread before refilling, so a repeated load doesn't
					// append duplicate groups.
					headers.clear();
					members.clear();
					
					try {
						JSONObject jsonObject = new JSONObject(memberResult);
						// Group order is whatever order the JSON keys iterate in; each key becomes
						// one header.
						Iterator it = jsonObject.keys();
						while (it.hasNext()) {
							headers.add(it.next().toString());
						}
						
						
						for (String headerName:headers) {
                            List<ShetuanMember> headerMembers = new ArrayList<ShetuanMember>();
							// Each key must map to an array of objects whose fsid, uid and fpid
							// are numeric strings; a missing field or a non-number throws and ends
							// in message 999.
							JSONArray jsonMembers = jsonObject.getJSONArray(headerName);
							
							for (int i =0; i<jsonMembers.length();i++) {
								
								JSONObject member = jsonMembers.getJSONObject(i);
								ShetuanMember stm = new ShetuanMember();
								stm.setFsid(Integer.parseInt(member.getString("fsid")));
								stm.setFsname(member.getString("fsname"));
								stm.setSmid(Integer.parseInt(member.getString("uid")));
								stm.setSmname(member.getString("username"));
								stm.setIconpath(member.getString("iconpath"));
								stm.setZwid(Integer.parseInt(member.getString("fpid")));
								stm.setZhiwu(member.getString("fpname"));
								
								headerMembers.add(stm);
								
							}
							
							Members.addAll(headerMembers);
							members.add(headerMembers);
							
						}
						extenderHandler.sendEmptyMessage(1);
						
					} catch (Exception e) {
						extenderHandler.sendEmptyMessage(999);
						e.printStackTrace();
					}
					
				}
					
			}
			
		}) .start();
	
	}
	
	
	Handler extenderHandler = new Handler() {
	    
		public void handleMessage(Message msg) {
			
           if (msg.what==1){
           	mProgressBar.setVisibility(View.GONE);
           	
           	//delete empty member 
           	for (int i =0;i<headers.size();i++) {
           		if (members.get(i).size() == 0) {
           			emptyHeaders.put(headers.get(i), i);
           		}else {
           			tempMembers.add(members.get(i));
           		}
           	}
           	
           	//delete header
           	for (Map.Entry<String, Integer> entry: emptyHeaders.entrySet()) {
           		// Removes by name; JSON keys are unique, so each removal hits exactly the empty
           		// group's header.
           		headers.remove(entry.getKey());
           	}
           	
			extenderAdapter.setHeaders(headers);
           	extenderAdapter.setMembers(tempMembers);
           	chooseListView.setAdapter(extenderAdapter);
           	//全部展开
           	for (int i=0; i<extenderAdapter.getGroupCount(); i++){
           		chooseListView.expandGroup(i);
           	}
   		}else if (msg.what==HandlerConstants.ERROR){
       		mProgressBar.setVisibility(View.GONE);
			Toast.makeText(ChooseManagerActivity.this, "您的网络出现异常，请检查！", Toast.LENGTH_LONG).show();
		}else if (msg.what==999){
			mProgressBar.setVisibility(View.GONE);
			Toast.makeText(ChooseManagerActivity.this, "数据加载失败，请稍后重试！", Toast.LENGTH_LONG).show();
		}

           	super.handleMessage(msg);
		}
	};
}
