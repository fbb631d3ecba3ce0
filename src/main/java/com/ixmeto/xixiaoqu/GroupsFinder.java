/*
 * Builds a group search filter and hands it back to the calling screen. The user picks an
 * institute from a grid loaded over the network, chooses nationwide and/or campus scope, picks one
 * group type, or types a name to search. Every choice is written into static fields of
 * GroupsFinderHolder, so it survives leaving and reopening this screen, and onCreate restores the
 * highlights from it. initInstitude fills institudes on a worker thread and posts message 2 or
 * ERROR to the handler, which builds the grid adapter on the main thread. The confirm button
 * either starts a name search or returns a result code so the caller reads the holder.
 */
package com.ixmeto.xixiaoqu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.adapter.InstitudeTagAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.MyGridView;
import com.ixmeto.xixiaoqu.entity.Xueyuan;
import com.ixmeto.xixiaoqu.search.holder.GroupsFinderHolder;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquContants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsFinder extends BaseActivity implements View.OnClickListener {

	/**
	 * Stays null until message 2 arrives, which is why the moreinstitute branch of onClick checks
	 * it before use.
	 */
	InstitudeTagAdapter institudeAdapter;

	MyGridView institudeGridView;
	/**
	 * Index 0 is always the "all institutes" entry with sdid 0, added before the network rows, so
	 * a grid position is also the list index used in onItemClick.
	 */
	List<Xueyuan> institudes = new ArrayList<Xueyuan>();

	/**
	 * Nothing is ever put into this intent; the confirm button returns it only to carry the result
	 * code, and the filter itself is read from GroupsFinderHolder.
	 */
	Intent filterIntent = new Intent();
	
	//学校id
	private SharedPreferences school_shared;
	/**
	 * School id read from the "school_shared" preferences, falling back to "3" when none is
	 * stored; it is sent as the scid request parameter.
	 */
	private String scid;

	/**
	 * Runs on the main thread, so the adapter is created and attached here rather than on the
	 * loading thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				institudeAdapter = new InstitudeTagAdapter(GroupsFinder.this,
						institudes);
				// Starts collapsed to at most 8 entries: with 12 institutes the first 8 show; with
				// 5, all 5 show.
				if (institudes.size() > 8) {
					institudeAdapter.setDisplaySize(8);
				} else {
					institudeAdapter.setDisplaySize(institudes.size());
				}
				institudeGridView.setAdapter(institudeAdapter);
				break;
			case HandlerConstants.ERROR:
				Toast.makeText(GroupsFinder.this, "初始化数据出错，请检查网络！",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	// 更多
	private TextView moreInstitute;
	private boolean isDisplayAll = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groups_finder);

		school_shared = getSharedPreferences("school_shared", Context.MODE_PRIVATE);
		scid = school_shared.getString("scid", "3");
		
		// 给活动实例添加监听器
		FrameLayout finderBack = (FrameLayout) findViewById(R.id.find_top_back);
		finderBack.setOnClickListener(this);
		moreInstitute = (TextView) findViewById(R.id.moreinstitute);
		moreInstitute.setOnClickListener(this);

		institudeGridView = (MyGridView) this.findViewById(R.id.sdid_view);
		institudeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping the institute that is already selected clears it back to 0 and "0", the
				// same value as the "all institutes" entry. Tapping any other stores its sdid both
				// as an int and as a string.
				if (GroupsFinderHolder.instituteId == institudes.get(arg2).getSdid()) {
					GroupsFinderHolder.instituteId = 0;// 表明选学院是空
					GroupsFinderHolder.instituteStrId = "0";
				} else {
					GroupsFinderHolder.instituteId = institudes.get(arg2).getSdid();
					GroupsFinderHolder.instituteStrId = String.valueOf(institudes.get(arg2).getSdid());
				}
				
				// Redraws the grid after the selection held in GroupsFinderHolder has changed.
				institudeAdapter.notifyDataSetChanged();
			}
		});
		// 设置全国和校园
		TextView countryView = (TextView) findViewById(R.id.tv_quanguo_group);
		if(GroupsFinderHolder.isAll){
			countryView.setBackgroundResource(R.drawable.findgroup_selected_btn);
		}else{
			countryView.setBackgroundResource(R.drawable.findgroup_normal_btn);
		}
		countryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps at least one of isAll and isCampus true. A selected scope can be turned
				// off only while the other one is on, otherwise a toast is shown. For example,
				// with both on, tapping nationwide turns it off; tapping campus next shows the
				// toast and campus stays on.
				if(GroupsFinderHolder.isAll){
					if(GroupsFinderHolder.isCampus){
						GroupsFinderHolder.isAll=false;
						v.setBackgroundResource(R.drawable.findgroup_normal_btn);
					}else{
						Toast.makeText(GroupsFinder.this, "全国和校园必须而选一！" , Toast.LENGTH_SHORT).show();
					}
				}else{
					GroupsFinderHolder.isAll=true;
					v.setBackgroundResource(R.drawable.findgroup_selected_btn);
				}
				
			}
		});
		TextView compusView = (TextView) findViewById(R.id.tv_xiaoyuan_group);
		if(GroupsFinderHolder.isCampus){
			compusView.setBackgroundResource(R.drawable.findgroup_selected_btn);
		}else{
			compusView.setBackgroundResource(R.drawable.findgroup_normal_btn);
		}
		compusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(GroupsFinderHolder.isCampus){
					if(GroupsFinderHolder.isAll){
						GroupsFinderHolder.isCampus=false;
						v.setBackgroundResource(R.drawable.findgroup_normal_btn);
					}else{
						Toast.makeText(GroupsFinder.this, "全国和校园必须而选一！" , Toast.LENGTH_SHORT).show();
					}
				}else{
					GroupsFinderHolder.isCampus=true;
					v.setBackgroundResource(R.drawable.findgroup_selected_btn);
				}
			}
		});

		// 确定
		Button bingoView = (Button) findViewById(R.id.bingo);
		bingoView.setOnClickListener(this);

		ImageButton searchBarView = (ImageButton) findViewById(R.id.search_bar);
		searchBarView.setOnClickListener(this);

		// A typeViewId of 0 means no type is remembered. Otherwise the stored button is
		// re-highlighted and recorded as the current selection, so the next typeSearch call can
		// restore its normal drawable.
		if (GroupsFinderHolder.typeViewId != 0) {
			View view = findViewById(GroupsFinderHolder.typeViewId);
			view.setBackground(getResources().getDrawable(
					GroupsFinderHolder.typeResourceId));
			preciousSelectedTypeView = view;
			preciousSelectTypeId = GroupsFinderHolder.preciousDrawableNormalId;
		}

		initInstitude();

		queryView = (EditText) findViewById(R.id.query);

	};

	@Override
	public void onClick(View v) {
		
		// The user id is read on every click so the search screens receive the current value.
		SharedPreferencesTools sp = SharedPreferencesTools.getInstance(this);
		String uid = sp.getValue("uid");
		switch (v.getId()) {
		case R.id.find_top_back:
			finish();
			break;
		case R.id.bingo:
			queryText = queryView.getText().toString();
			// Text that is non-blank after trimming turns the confirm button into a search: the
			// break inside this block skips setResult, and this screen stays open. Only blank text
			// returns the filter and closes.
			if (!queryText.trim().isEmpty()) {
				Intent goQueryIntent = new Intent(this, SearchShetuanActivity.class);
				goQueryIntent.putExtra("groupname", queryText);
				goQueryIntent.putExtra("uid", uid);
				startActivity(goQueryIntent);
				break;
			}
			setResult(XixiaoquContants.GREQUEST_FINDER_TYPE_FILTER, filterIntent);
			finish();
			break;

		case R.id.moreinstitute:
			if (institudeAdapter == null) {
				break;
			}
			// Toggles between the collapsed view of 8 entries and the full list, updating the link
			// label to match.
			if (isDisplayAll) {
				institudeAdapter.setDisplaySize(8);
				moreInstitute.setText("更多>");
				isDisplayAll = false;
			} else {
				isDisplayAll = true;
				moreInstitute.setText("关闭");
				institudeAdapter.setDisplaySize(institudes.size());
			}
			institudeAdapter.notifyDataSetChanged();
			break;
		// 搜索
		case R.id.search_bar:
			// Unlike the confirm button, the search bar starts a search even when the text is
			// empty.
			queryText = queryView.getText().toString();
			Intent queryIntent = new Intent(this, SearchShetuanActivity.class);
			queryIntent.putExtra("groupname", queryText);
			queryIntent.putExtra("uid", uid);
			startActivity(queryIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. A child that returns
		// GREQUEST_FINDER_SDID_FILTER_SUB has its selectedSDID forwarded to this screen's caller
		// under GREQUEST_FINDER_SDID_FILTER, and this screen then closes.
		switch (resultCode) {
		case XixiaoquContants.GREQUEST_FINDER_SDID_FILTER_SUB:
			Intent intent = new Intent();
			intent.putExtra("selectedSDID", data.getStringExtra("selectedSDID"));
			setResult(XixiaoquContants.GREQUEST_FINDER_SDID_FILTER, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Each case sets the fup code sent with the filter, the clicked view id, that button's
	 * selected drawable, and its normal drawable in preciousSelectTypeId. An id with no case
	 * leaves these unchanged, but the highlight logic below still runs.
	 */
	public void typeSearch(View v) {
		switch (v.getId()) {
		case R.id.all:
			GroupsFinderHolder.fup = "0";
			GroupsFinderHolder.typeViewId = R.id.all;
			GroupsFinderHolder.typeResourceId = R.drawable.findgroup_every_btn_selected;
			preciousSelectTypeId = R.drawable.findgroup_every_btn_normal;
			break;
		case R.id.xingquaihao:
			GroupsFinderHolder.fup = "3";
			GroupsFinderHolder.typeViewId = R.id.xingquaihao;
			GroupsFinderHolder.typeResourceId = R.drawable.findgroup_interest_btn_selected;
			preciousSelectTypeId = R.drawable.findgroup_interest_btn_normal;
			break;
		case R.id.shehuishijian:
			GroupsFinderHolder.fup = "4";
			GroupsFinderHolder.typeViewId = R.id.shehuishijian;
			GroupsFinderHolder.typeResourceId = R.drawable.findgroup_practice_btn_selected;
			preciousSelectTypeId = R.drawable.findgroup_practice_btn_normal;
			break;
		case R.id.sixiangxueshu:
			GroupsFinderHolder.fup = "7";
			GroupsFinderHolder.typeViewId = R.id.sixiangxueshu;
			GroupsFinderHolder.typeResourceId = R.drawable.findgroup_acadmic_btn_selected;
			preciousSelectTypeId = R.drawable.findgroup_acadmic_btn_normal;
			break;
		case R.id.yishuwenhua:
			GroupsFinderHolder.fup = "6";
			GroupsFinderHolder.typeViewId = R.id.yishuwenhua;
			GroupsFinderHolder.typeResourceId = R.drawable.findgroup_art_btn_selected;
			preciousSelectTypeId = R.drawable.findgroup_art_btn_normal;
			break;
		case R.id.aixingongyi:
			GroupsFinderHolder.fup = "8";
			GroupsFinderHolder.typeViewId = R.id.aixingongyi;
			GroupsFinderHolder.typeResourceId = R.drawable.findgroup_charity_btn_selected;
			preciousSelectTypeId = R.drawable.findgroup_charity_btn_normal;
			break;
		case R.id.xueshengzuzhi:
			GroupsFinderHolder.fup = "5";
			GroupsFinderHolder.typeViewId = R.id.xueshengzuzhi;
			GroupsFinderHolder.typeResourceId = R.drawable.findgroup_student_btn_selected;
			preciousSelectTypeId = R.drawable.findgroup_student_btn_normal;
			break;
		case R.id.guanfangzuzhi:
			GroupsFinderHolder.fup = "88";
			GroupsFinderHolder.typeViewId = R.id.guanfangzuzhi;
			GroupsFinderHolder.typeResourceId = R.drawable.findgroup_vip_btn_selected;
			preciousSelectTypeId = R.drawable.findgroup_vip_btn_normal;
			break;
		case R.id.banjituanti:
			GroupsFinderHolder.fup = "87";
			GroupsFinderHolder.typeViewId = R.id.banjituanti;
			GroupsFinderHolder.typeResourceId = R.drawable.findgroup_class_btn_selected;
			preciousSelectTypeId = R.drawable.findgroup_class_btn_normal;
			break;
		default:
			break;
		}

		// 当前选中非第一次点击
		if (preciousSelectedTypeView != null
				&& preciousSelectedTypeView.getId() == v.getId()) {
			// 恢复为第一次点击状态
			preciousSelectedTypeView
					.setBackgroundResource(GroupsFinderHolder.preciousDrawableNormalId);

			// Tapping the type that is already highlighted resets to the "all" type. fup becomes
			// "0", and typeViewId becomes 0 so onCreate restores nothing. The "all" button is then
			// highlighted, with its normal drawable remembered for the next switch.
			GroupsFinderHolder.fup = "0";
			// 选择器页面加载默认选中第一个
			GroupsFinderHolder.typeViewId = 0;
			preciousSelectedTypeView = findViewById(R.id.all);
			GroupsFinderHolder.preciousDrawableNormalId = R.drawable.findgroup_every_btn_normal;
			GroupsFinderHolder.typeResourceId = R.drawable.findgroup_every_btn_selected;
			preciousSelectTypeId = GroupsFinderHolder.preciousDrawableNormalId;
			preciousSelectedTypeView
					.setBackground(getResources().getDrawable(
							GroupsFinderHolder.typeResourceId));
		} 
		// 当前选中为第一次点击
		else {
			// 设置前一个图片非选中状态
			if (preciousSelectedTypeView != null) {
				// The old button gets back the normal drawable that was saved when it was
				// selected.
				preciousSelectedTypeView
						.setBackgroundResource(GroupsFinderHolder.preciousDrawableNormalId);
			}

			// 设置当前按钮为选中
			preciousSelectedTypeView = v;
			// The clicked button's normal drawable is saved only after the old button has been
			// restored; reversing the two steps would give the old button the wrong image.
			v.setBackgroundResource(GroupsFinderHolder.typeResourceId);
			// 重置前一张图片为当前正常状态图片
			GroupsFinderHolder.preciousDrawableNormalId = preciousSelectTypeId;
		}
	}

	// 初始化院系
	public void initInstitude() {
		// Clearing first and re-adding the "all" entry keeps it at index 0 whenever the list is
		// reloaded.
		institudes.clear();
		Xueyuan allInstitude = new Xueyuan();
		allInstitude.setSdid(0);
		allInstitude.setSdname("所有学院");
		institudes.add(allInstitude);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("scid", scid);
				String requestResult = HttpTools
						.getData(params,
								"http://test.campus-app.example/service/v22/appschoolservice.php?action=get_shool_institute");
				// The literal "error" or an empty body is treated as a network failure, and only
				// the toast is shown.
				if (requestResult.equals("error") || requestResult.isEmpty()) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					try {
						JSONArray jsonArray = new JSONArray(requestResult);
						// Every element must carry an int sdid and a string sdname. A missing key
						// throws and posts ERROR, and any rows already appended stay in
						// institudes.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Xueyuan institude = new Xueyuan();
							institude.setSdid(jsonObject.getInt("sdid"));
							institude.setSdname(jsonObject.getString("sdname"));
							institudes.add(institude);
						}
						handler.sendEmptyMessage(2);

					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				}
			}
		}).start();
	}

	/**
	 * Text box whose contents the confirm and search-bar clicks send as the groupname extra.
	 */
	private EditText queryView;
	private String queryText;
	/**
	 * The type button currently highlighted; typeSearch resets it when another type is chosen.
	 */
	private View preciousSelectedTypeView;
	/**
	 * Normal drawable of the most recently clicked type button, copied into
	 * preciousDrawableNormalId once that button becomes the highlighted one.
	 */
	private int preciousSelectTypeId;

}
