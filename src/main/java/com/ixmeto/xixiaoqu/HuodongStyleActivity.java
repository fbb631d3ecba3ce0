/*
 * Lets the user pick one of ten activity types and passes the choice to FoundActivity. onCreate
 * reads creat_act_tag and, only when it is "1", also title, fid, sid and groupName. It then
 * registers this activity as the click listener for the back button and every type button. Each
 * type case in onClick builds an Intent carrying a display label as "style", a numeric code as
 * "cid" and creat_act_tag. Under the same "1" condition it adds the four group extras, then starts
 * FoundActivity and finishes this screen.
 */
package com.ixmeto.xixiaoqu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 选择活动类型
 */
public class HuodongStyleActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * One FrameLayout per type; the cid codes sent for them run from 1 to 10 but do not follow
	 * field order, for example huodong_yule sends "4" and huodong_lianyi sends "5".
	 */
	private FrameLayout huodong_shetuan, huodong_banji, huodong_wanhui, huodong_yule,  //活动类型按钮
				huodong_lianyi, huodong_bisai, huodong_gongyi, huodong_jiangzuo, huodong_zhanlan, huodong_yundong;
    private FrameLayout huodong_style_back;  //后退按钮
	/**
	 * groupName, like title, fid and sid below, is set only when creat_act_tag is "1"; otherwise
	 * they stay null and are not forwarded.
	 */
	private String isgroup, groupName;
	String creat_act_tag, title, fid, sid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_style);
		
		Intent intent = getIntent();
		creat_act_tag = intent.getStringExtra("creat_act_tag");
		// The caller must supply creat_act_tag; if the extra is missing it is null and this equals
		// call throws NullPointerException.
		if (creat_act_tag.equals("1")) {
			title = intent.getStringExtra("title");
			fid = intent.getStringExtra("fid");
			sid = intent.getStringExtra("sid");
			groupName = intent.getStringExtra("groupName");
		}
		huodong_shetuan = (FrameLayout) findViewById(R.id.huodong_shetuan);//社团活动
		huodong_banji = (FrameLayout) findViewById(R.id.huodong_banji);  
		huodong_wanhui = (FrameLayout) findViewById(R.id.huodong_wanhui); 
		huodong_yule = (FrameLayout) findViewById(R.id.huodong_yule);   
		huodong_lianyi = (FrameLayout) findViewById(R.id.huodong_lianyi);    
		huodong_bisai = (FrameLayout) findViewById(R.id.huodong_bisai); 
		huodong_gongyi = (FrameLayout) findViewById(R.id.huodong_gongyi); 
		huodong_jiangzuo = (FrameLayout) findViewById(R.id.huodong_jiangzuo); 
		huodong_zhanlan = (FrameLayout) findViewById(R.id.huodong_zhanlan); 
		huodong_yundong = (FrameLayout) findViewById(R.id.huodong_yundong);  //运动活动
		huodong_style_back = (FrameLayout) findViewById(R.id.huodong_style_back);   //后退
		// All eleven buttons share this one listener, so onClick needs a case for each ID, or the
		// click falls through to the empty default.
		huodong_style_back.setOnClickListener(this);
		huodong_shetuan.setOnClickListener(this);
		huodong_banji.setOnClickListener(this);
		huodong_wanhui.setOnClickListener(this);
		huodong_yule.setOnClickListener(this);
		huodong_lianyi.setOnClickListener(this);
		huodong_bisai.setOnClickListener(this);
		huodong_gongyi.setOnClickListener(this);
		huodong_jiangzuo.setOnClickListener(this);
		huodong_zhanlan.setOnClickListener(this);
		huodong_yundong.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every type case follows the same pattern, so adding a type needs its own field,
		// findViewById, listener registration and a case with its own cid.
		switch (v.getId()) {
		case R.id.huodong_style_back:
			HuodongStyleActivity.this.finish();
			break;
		// Sends cid "1"; "style" carries the label text and "cid" carries the code, as two
		// separate extras.
		case R.id.huodong_shetuan:  //社团活动
			Intent shetuan = new Intent();
			shetuan.setClass(HuodongStyleActivity.this, FoundActivity.class);
			shetuan.putExtra("style", "社团");
			shetuan.putExtra("cid", "1");
			shetuan.putExtra("creat_act_tag", creat_act_tag);
			// The group extras travel only when creat_act_tag is "1"; otherwise FoundActivity gets
			// just style, cid and creat_act_tag.
			if (creat_act_tag.equals("1")) {
				shetuan.putExtra("fid", fid);
				shetuan.putExtra("title", title);
				shetuan.putExtra("sid", sid);
				shetuan.putExtra("groupName", groupName);
			}
			startActivity(shetuan);
			// Finishing after startActivity takes this picker off the back stack, so pressing back
			// in FoundActivity does not return here.
			HuodongStyleActivity.this.finish();
			break;
		case R.id.huodong_banji: //班级
			Intent banji = new Intent();
			banji.setClass(HuodongStyleActivity.this, FoundActivity.class);
			banji.putExtra("style", "班级");
			banji.putExtra("cid", "2");
			banji.putExtra("creat_act_tag", creat_act_tag);
			if (creat_act_tag.equals("1")) {
				banji.putExtra("fid", fid);
				banji.putExtra("title", title);
				banji.putExtra("sid", sid);
				banji.putExtra("groupName", groupName);
			}
			startActivity(banji);
			HuodongStyleActivity.this.finish();
			break;
		case R.id.huodong_wanhui: //晚会
			Intent wanhui = new Intent();
			wanhui.setClass(HuodongStyleActivity.this, FoundActivity.class);
			wanhui.putExtra("style", "晚会");
			// The codes do not follow switch order: this case sends "3", and the next case here,
			// huodong_lianyi, sends "5".
			wanhui.putExtra("cid", "3");
			wanhui.putExtra("creat_act_tag", creat_act_tag);
			if (creat_act_tag.equals("1")) {
				wanhui.putExtra("fid", fid);
				wanhui.putExtra("title", title);
				wanhui.putExtra("sid", sid);
				wanhui.putExtra("groupName", groupName);
			}
			startActivity(wanhui);
			HuodongStyleActivity.this.finish();
			break;
		case R.id.huodong_lianyi://联谊
			Intent lianyi = new Intent();
			lianyi.setClass(HuodongStyleActivity.this, FoundActivity.class);
			lianyi.putExtra("style", "联谊");
			lianyi.putExtra("cid", "5");
			lianyi.putExtra("creat_act_tag", creat_act_tag);
			if (creat_act_tag.equals("1")) {
				lianyi.putExtra("fid", fid);
				lianyi.putExtra("title", title);
				lianyi.putExtra("sid", sid);
				lianyi.putExtra("groupName", groupName);
			}
			startActivity(lianyi);
			HuodongStyleActivity.this.finish();
			break;	
		case R.id.huodong_gongyi://公益
			Intent gongyi = new Intent();
			gongyi.setClass(HuodongStyleActivity.this, FoundActivity.class);
			gongyi.putExtra("style", "公益");
			// Sends "7", while huodong_zhanlan below sends "9"; the value, not the case position,
			// is what FoundActivity receives.
			gongyi.putExtra("cid", "7");
			gongyi.putExtra("creat_act_tag", creat_act_tag);
			if (creat_act_tag.equals("1")) {
				gongyi.putExtra("fid", fid);
				gongyi.putExtra("title", title);
				gongyi.putExtra("sid", sid);
				gongyi.putExtra("groupName", groupName);
			}
			startActivity(gongyi);
			HuodongStyleActivity.this.finish();
			break;	
		case R.id.huodong_zhanlan://展览
			Intent zhanlan = new Intent();
			zhanlan.setClass(HuodongStyleActivity.this, FoundActivity.class);
			zhanlan.putExtra("style", "展览");
			zhanlan.putExtra("cid", "9");
			zhanlan.putExtra("creat_act_tag", creat_act_tag);
			if (creat_act_tag.equals("1")) {
				zhanlan.putExtra("fid", fid);
				zhanlan.putExtra("title", title);
				zhanlan.putExtra("sid", sid);
				zhanlan.putExtra("groupName", groupName);
			}
			startActivity(zhanlan);
			HuodongStyleActivity.this.finish();
			break;	
		case R.id.huodong_yule://娱乐
			Intent yule = new Intent();
			yule.setClass(HuodongStyleActivity.this, FoundActivity.class);
			yule.putExtra("style", "娱乐");
			// Sends "4", although this case sits after cases with higher codes.
			yule.putExtra("cid", "4");
			yule.putExtra("creat_act_tag", creat_act_tag);
			if (creat_act_tag.equals("1")) {
				yule.putExtra("fid", fid);
				yule.putExtra("title", title);
				yule.putExtra("sid", sid);
				yule.putExtra("groupName", groupName);
			}
			startActivity(yule);
			HuodongStyleActivity.this.finish();
			break;	
		case R.id.huodong_bisai: //比赛
			Intent bisai = new Intent();
			bisai.setClass(HuodongStyleActivity.this, FoundActivity.class);
			bisai.putExtra("style", "比赛");
			bisai.putExtra("cid",  "6");
			bisai.putExtra("creat_act_tag", creat_act_tag);
			if (creat_act_tag.equals("1")) {
				bisai.putExtra("fid", fid);
				bisai.putExtra("title", title);
				bisai.putExtra("sid", sid);
				bisai.putExtra("groupName", groupName);
			}
			startActivity(bisai);
			HuodongStyleActivity.this.finish();
			break;	
		case R.id.huodong_jiangzuo: //讲座
			Intent jiangzuo = new Intent();
			jiangzuo.setClass(HuodongStyleActivity.this, FoundActivity.class);
			jiangzuo.putExtra("style", "讲座");
			jiangzuo.putExtra("cid", "8");
			jiangzuo.putExtra("creat_act_tag", creat_act_tag);
			if (creat_act_tag.equals("1")) {
				jiangzuo.putExtra("fid", fid);
				jiangzuo.putExtra("title", title);
				jiangzuo.putExtra("sid", sid);
				jiangzuo.putExtra("groupName", groupName);
			}
			startActivity(jiangzuo);
			HuodongStyleActivity.this.finish();
			break;	
		case R.id.huodong_yundong://运动
			Intent yundong = new Intent();
			yundong.setClass(HuodongStyleActivity.this, FoundActivity.class);
			yundong.putExtra("style", "运动");
			// Sends "10", the highest code in this set.
			yundong.putExtra("cid", "10");
			yundong.putExtra("creat_act_tag", creat_act_tag);
			if (creat_act_tag.equals("1")) {
				yundong.putExtra("fid", fid);
				yundong.putExtra("title", title);
				yundong.putExtra("sid", sid);
				yundong.putExtra("groupName", groupName);
			}
			startActivity(yundong);
			HuodongStyleActivity.this.finish();
			break;
		// Any other view ID does nothing.
		default:
			break;
		}
		
	}
}
