/*
 * Confirmation screen after a group is created: it shows the "groupname" extra and offers share,
 * back and finish. Back and finish both broadcast "action.refreshFriend" and then close. Share
 * builds a ShareSDK one-key share. Its title link, link and site address carry the uid and
 * "createdFid" extras, and its image is iconstr + fid + ".png".
 */
package com.ixmeto.xixiaoqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class CreateGroupSuccessActivity extends Activity implements View.OnClickListener{
	private TextView found_shetuan_sucess,found_success_finish,found_success_share;
   private ImageView shetuan_found_back;
   private String groupname,uid,fid;
   /**
    * Base address for the group icon; showShare appends the fid and ".png".
    */
   String iconstr="http://dev.campus-service.example/data/attachment/group/";
   @Override
   protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           setContentView(R.layout.activity_shetuan_found_success);
           Intent intent=getIntent();
           groupname=intent.getStringExtra("groupname");
           uid=intent.getStringExtra("uid");
           // The new group's id arrives under "createdFid" and is used both in the share links and
           // in the icon file name.
           fid=intent.getStringExtra("createdFid");
           shetuan_found_back=(ImageView) findViewById(R.id.shetuan_found_left_back);
           found_shetuan_sucess=(TextView) findViewById(R.id.found_shetuan_sucess);
           found_success_finish=(TextView) findViewById(R.id.found_success_finish);
           found_shetuan_sucess.setText(groupname);
           found_success_share=(TextView) findViewById(R.id.found_success_share);
           found_success_share.setOnClickListener(this);
           shetuan_found_back.setOnClickListener(this);
           found_success_finish.setOnClickListener(this);
   }
   

   @Override
   public void onClick(View v) {
           switch (v.getId()) {
           case R.id.found_success_share:
        	   showShare();
                   break;
           case R.id.shetuan_found_left_back:
        	   // Same broadcast as the finish button, so leaving by either control tells listeners
        	   // to refresh.
        	   Intent intentback=new Intent();
   				intentback.setAction("action.refreshFriend");
   				sendBroadcast(intentback);
                   finish();
                   break;
           case R.id.found_success_finish://完成后发送刷新广播并关闭
        	   Intent intent=new Intent();
			   intent.setAction("action.refreshFriend");
			   sendBroadcast(intent);
                   finish();
                   break;
           default:
                   break;
           }
   }
   
   
	//分享
		private void showShare() {
			// The SDK is initialised before the OnekeyShare is built and shown on each share tap.
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.yunshu_icon,
					getString(R.string.app_name));
			// title标题
			oks.setTitle(getString(R.string.share));
			// title的链接
			oks.setTitleUrl("http://www.campus-share.example/app/weixin-group-share.php?&uid="+uid+"&fid="+fid);
			// text是分享文本
			oks.setText(groupname);
			// 分享网络图片
			oks.setImageUrl(iconstr+fid+".png");
			// 分享链接
			oks.setUrl("http://www.campus-share.example/app/weixin-group-share.php?&uid="+uid+"&fid="+fid);
			// comment是我对这条分享的评论
			oks.setComment("分享嬉校区社团");
			// site是分享此内容的网站名称
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl("http://www.campus-share.example/app/weixin-group-share.php?&uid="+uid+"&fid="+fid);
			oks.show(this);
		}
}
