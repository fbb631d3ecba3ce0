/*
 * Builds a popup menu whose icons start AddPostActivity, AddVoteActivity or HuodongStyleActivity.
 * The extras each intent carries depend on showCreateActivity and on fid, aid and scid. The click
 * handlers read these fields only when tapped, so the setters can be called after construction, as
 * long as they run before the user taps. Closing is left to the caller through CloseListener.
 */
package com.ixmeto.xixiaoqu.shetuan.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixmeto.xixiaoqu.AddPostActivity;
import com.ixmeto.xixiaoqu.AddVoteActivity;
import com.ixmeto.xixiaoqu.GroupBasicActivity;
import com.ixmeto.xixiaoqu.HuodongStyleActivity;
import com.ixmeto.xixiaoqu.R;

/**
 * 创建帖子、投票、活动的弹出菜单
 */
public class MenusPopWindow extends PopupWindow {
	private View menuView;
	private Context context;
	/**
	 * Loaded and given a bounce interpolator in the constructor; it is only stored in this field.
	 */
	private Animation rightInBoucing;
	private ImageView createPostView,closeIconView,createTpView,createActView;
	CloseListener closeListener;
	private String fid,aid,scid;
	/**
	 * Chooses both the extras sent for posts and votes and whether the create-activity row is
	 * visible.
	 */
	private boolean showCreateActivity = false;
	private RelativeLayout actLayout;

	public MenusPopWindow(Context context,CloseListener closeListener2,boolean showCreateActivity) {
		super(context);
		this.context = context;
		closeListener = closeListener2;
		this.showCreateActivity = showCreateActivity;
		menuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_create_dialog, null);
		
		// The row that wraps the create-activity icon; it is hidden when showCreateActivity is
		// false.
		actLayout = (RelativeLayout)menuView.findViewById(R.id.actLayout);
		
		//加载动画
		rightInBoucing = AnimationUtils.loadAnimation(context, R.anim.right_in_boucing);
		BounceInterpolator lin = new BounceInterpolator();
		rightInBoucing.setInterpolator(lin);
		//动画加载结束
		
		createPostView = (ImageView) menuView.findViewById(R.id.createPost);
		//创建帖子
		createPostView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenusPopWindow.this.context,
						AddPostActivity.class);
				// True sends isForum "1" with fid; false sends isAct "1" with aid, so only the
				// matching id needs to be set.
				if(MenusPopWindow.this.showCreateActivity){
					intent.putExtra("isForum", "1");
					intent.putExtra("fid", fid);
				}else{
					intent.putExtra("isAct", "1");
					intent.putExtra("aid", aid);
				}
				
				MenusPopWindow.this.context.startActivity(intent);
			}

		});
		//创建帖子结束
		
		//点击关闭图标关闭
		closeIconView = (ImageView)menuView.findViewById(R.id.closeIcon);
		closeIconView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The popup does not dismiss itself here; the listener must do it, and it must not
				// be null.
				closeListener.close();
			}
			
		});
		
		//创建投票
		createTpView = (ImageView) menuView.findViewById(R.id.createTp);
		createTpView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenusPopWindow.this.context,
						AddVoteActivity.class);
				// Same branching as for posts, so a vote is sent the same extras as a post.
				if(MenusPopWindow.this.showCreateActivity){
					intent.putExtra("isForum", "1");
					intent.putExtra("fid", fid);
				}else{
					intent.putExtra("isAct", "1");
					intent.putExtra("aid", aid);
				}
				
				MenusPopWindow.this.context.startActivity(intent);
			}

		});
		//创建投票结束
		
		//创建活动
		createActView = (ImageView) menuView.findViewById(R.id.createAct);
		// Only the layout is hidden; the listener below is still attached to the icon.
		if(!showCreateActivity){
			actLayout.setVisibility(View.GONE);
		}
		
		createActView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MenusPopWindow.this.context,HuodongStyleActivity.class);
				i.putExtra("creat_act_tag", "1");
				i.putExtra("fid", fid);
				// The scid field is sent under the key "sid".
				i.putExtra("sid", scid);
				// Read from a static field when tapped, so it reflects whatever group was last
				// stored there.
				i.putExtra("groupName", GroupBasicActivity.groupName);
				MenusPopWindow.this.context.startActivity(i);
			}

		});
		//创建活动结束
		
		// 设置弹出窗体的视图
		this.setContentView(menuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}
	
	public String getScid() {
		return scid;
	}

	public void setScid(String scid) {
		this.scid = scid;
	}

	/**
	 * Implemented by the owner, which is expected to dismiss the popup.
	 */
	public interface CloseListener{
		public void close();
	}
}
