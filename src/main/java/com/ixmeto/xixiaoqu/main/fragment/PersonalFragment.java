package com.ixmeto.xixiaoqu.main.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.DashiActivity;
import com.ixmeto.xixiaoqu.InstallActivity;
import com.ixmeto.xixiaoqu.MyBBSActivity;
import com.ixmeto.xixiaoqu.MyShetuanActivity;
import com.ixmeto.xixiaoqu.MyselfActivity;
import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.UserActivityPageActivity;
import com.ixmeto.xixiaoqu.activity.huanxin.HuanxinIndexActivity;
import com.ixmeto.xixiaoqu.activity.huanxin.XixiaoquMessageCenterActivity;
import com.ixmeto.xixiaoqu.fragment.huodong.XixiaoquFragment;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.db.InviteMessgeDao;
import com.ixmeto.xixiaoqu.huanxin.chatuidemo.domain.InviteMessage;
import com.ixmeto.xixiaoqu.information.InforSQLiteHelper;
import com.ixmeto.xixiaoqu.utils.FastBlur;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户个人中心主界面
 */
public class PersonalFragment extends XixiaoquFragment implements View.OnClickListener {
    
    View view ;
    private TextView postNumView, activityNumView;
    Handler handler = new Handler() {

        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (isAdded()) {
                        Resources resource = getResources();
                        if (resource != null) {
                            welcome.setBackground(new BitmapDrawable(resource, XixiaoquUtils.loadImageBitmap(
                                    "http://test.campus.example/uc_server/data/avatar/000/00/00/" + uid)));
                        }
                    }
                    break;
                case 2:
                    postNumView.setText(String.valueOf(postNum));
                    activityNumView.setText(String.valueOf(activityNum));
                    break;
                case 66:
                    if (isShowGroupTip) {
                        groupMessageTip.setVisibility(View.VISIBLE);
                    } else {
                        groupMessageTip.setVisibility(View.GONE);
                    }
                    break;
                
                case 77:
                	if(isAdded()){
                		if(guessBitmap!=null)
                		welcome.setBackground(new BitmapDrawable(getResources(), guessBitmap));
                		else displayGaussImage();
                	}
                	break;
                case 110:// 服务器返回错误信息
                    Toast.makeText(getActivity(), "获取活动和帖子数量失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 111://没有高斯模糊的背景
                    Toast.makeText(getActivity(), "高斯模糊转换失败！", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };
    private String uid, iconPath;
    private ImageView userIconView;
    private RelativeLayout welcome;
    private FrameLayout messageCenter;
    private ImageView messageTipView, groupMessageTip;
    InforSQLiteHelper dbHelper;
    MessageTipsReceiver receiver;
    XixiaoquUpdateLabelMessageReceiver updateLabelReceiver;
    InviteMessgeDao inviteMessgeDao;
    private boolean hasHuanxinMessage = false, hasPushMessage = false, isShowGroupTip = false;
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.personal, null);
            
            uid = SharedPreferencesTools.getInstance(getActivity()).getValue("uid");
            
            TextView userNameView = (TextView) view.findViewById(R.id.username);
            userNameView.setText(SharedPreferencesTools.getInstance(getActivity()).getValue(
                    "nickname"));
            inviteMessgeDao = new InviteMessgeDao(getActivity());
            
            RelativeLayout group_layout = (RelativeLayout) view.findViewById(R.id.group_layout);
            group_layout.setOnClickListener(this);
            RelativeLayout friend_layout = (RelativeLayout) view.findViewById(R.id.friend_layout);
            friend_layout.setOnClickListener(this);
            RelativeLayout setting_layout = (RelativeLayout) view.findViewById(R.id.setting_layout);
            setting_layout.setOnClickListener(this);
            FrameLayout postLayout = (FrameLayout) view.findViewById(R.id.post_layout);
            postLayout.setOnClickListener(this);
            groupMessageTip = (ImageView) view.findViewById(R.id.group_unread_check_msg);
            messageCenter = (FrameLayout) view.findViewById(R.id.message_center);
            messageCenter.setOnClickListener(this);
            messageTipView = (ImageView) view.findViewById(R.id.message_num_layout);
            RelativeLayout dashiLayout = (RelativeLayout) view.findViewById(R.id.dashi_layout);
            dashiLayout.setOnClickListener(this);
            FrameLayout activity_layout = (FrameLayout) view.findViewById(R.id.activity_layout);
            activity_layout.setOnClickListener(this);
            
            postNumView = (TextView) view.findViewById(R.id.post_num);
            activityNumView = (TextView) view.findViewById(R.id.activity_num);
            requestPostsAndActivitiesNums();
            
            welcome = (RelativeLayout) view.findViewById(R.id.welcome);
            
            userIconView = (ImageView) view.findViewById(R.id.cover_user_photo);
            userIconView.setOnClickListener(this);

            dbHelper = new InforSQLiteHelper(getActivity(),"information_v4.db");
            
            //注册一个广播，用于接受新消息的通知
            receiver = new MessageTipsReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("xixiaoqu.message.newinfo");
            getActivity().registerReceiver(receiver, filter);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        //初始化一个在个人中心数据改变之后更新数据的广播
        if (updateLabelReceiver == null) {
            updateLabelReceiver = new XixiaoquUpdateLabelMessageReceiver();
            IntentFilter intentLabelFilter = new IntentFilter();
            intentLabelFilter.addAction("xixiaoqu.message.personal.update.label");
            getActivity().registerReceiver(updateLabelReceiver, intentLabelFilter);
        }
        return view;
    }


    //对图片进行高斯模糊
    private void displayGaussImage() {
        new Thread(new Runnable() {

            public void run() {
	            if(bitmap==null||bitmap.isRecycled())
	            	bitmap = XixiaoquUtils.loadImageBitmap("http://test.campus.example/uc_server/data/avatar/000/00/00/"+iconPath);
                if (bitmap != null&&isAdded()) {
                    guessBitmap = FastBlur.doBlur(bitmap, 25, true);
                    XixiaoquUtils.saveBitmap("http://test.campus.example/uc_server/data/avatar/000/00/00/" + uid, guessBitmap);
                    handler.sendEmptyMessage(1);
                } 
            }
            
        }).start();
    }
    
    private Bitmap bitmap;
	private Bitmap guessBitmap;
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos= new  ByteArrayOutputStream();//压缩后的数据存放到baos中
        image.compress(Bitmap.CompressFormat.PNG, 50, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
   }
    
    @Override
    public void onResume() {
        super.onResume();
        checkMessageStatus();
        iconPath = SharedPreferencesTools.getInstance(getActivity()).getValue("iconpath");
        XixiaoquUtils.displayUserImage("http://test.campus.example/uc_server/data/avatar/000/00/00/" + iconPath, userIconView);
        initGuessFromCache();
    }

	private void initGuessFromCache() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				guessBitmap = XixiaoquUtils.loadImageBitmap("http://test.campus.example/uc_server/data/avatar/000/00/00/"+uid);
            	handler.sendEmptyMessage(77);
			}
        }).start();
	}


    private int activityNum, postNum;

    private void requestPostsAndActivitiesNums() {
        new Thread(new Runnable() {

            public void run() {

                String requestURL = "http://test.campus.example/service/v22/appuserservice.php?action=get_post_activity_numbers";

                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);

                String requestValues = HttpTools.getData(params, requestURL);
                if (requestValues == null || requestValues.isEmpty() || requestValues.equals("error")) {
                    handler.sendEmptyMessage(110);
                } else {
                    try {
                        JSONObject object = new JSONObject(requestValues);
                        activityNum = object.getInt("activitynum");
                        postNum = object.getInt("postnum");
                        handler.sendEmptyMessage(2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(110);
                    }
                }
            }

        }).start();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cover_user_photo:
                Intent mySelfIntent = new Intent(getActivity(), MyselfActivity.class);
                startActivity(mySelfIntent);
                break;
            case R.id.message_center:
                Intent messageIntent = new Intent(getActivity(), XixiaoquMessageCenterActivity.class);
                startActivity(messageIntent);
                break;
            case R.id.post_layout:
                Intent myBBSIntent = new Intent(getActivity(), MyBBSActivity.class);
                startActivity(myBBSIntent);
                break;
            case R.id.activity_layout:
                Intent activityIntent = new Intent(getActivity(), UserActivityPageActivity.class);
                activityIntent.putExtra("uid", uid);
                startActivity(activityIntent);
                break;

            case R.id.friend_layout:
                Intent friendIntent = new Intent(getActivity(), HuanxinIndexActivity.class);
                startActivity(friendIntent);
                break;
            case R.id.group_layout:
                Intent intent = new Intent(getActivity(), MyShetuanActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
            case R.id.dashi_layout:
                Intent dashiIntent = new Intent(getActivity(), DashiActivity.class);
                startActivity(dashiIntent);
                break;
            case R.id.setting_layout:
                Intent settingIntent = new Intent(getActivity(), InstallActivity.class);
                startActivity(settingIntent);
                break;
        }
    }

    /**
     * 检查是否有信息的提醒
     */
    private void checkMessageStatus() {
        
        SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
        String[] statusArray = { String.valueOf(0), uid };
        Cursor c = sqliteDatabase.query("xixiaoquinfo", null, "status=? and uid=?", statusArray, null, null, "status ASC, addtime DESC");
        
        if (c.getCount() > 0) {
            hasPushMessage = true;
        } else {
            hasPushMessage = false;
        }
        if (uid != null && !uid.isEmpty()) {

            List<InviteMessage> msgs = inviteMessgeDao.getUserUnReadMessagesList(uid);
            if (msgs.size() > 0) {
                hasHuanxinMessage = true;
            } else {
                hasHuanxinMessage = false;
            }

        }

        if (hasHuanxinMessage || hasPushMessage) {
            messageTipView.setVisibility(View.VISIBLE);
        } else {
            messageTipView.setVisibility(View.GONE);

        }
        isShowGroupTip = false;
        while (c.moveToNext()) {
            String des = c.getString(c.getColumnIndex("content"));
            if (des != null && des.contains("[")) {
                isShowGroupTip = true;
                break;
            }
        }
        if (isShowGroupTip) {
            groupMessageTip.setVisibility(View.VISIBLE);
        } else {
            groupMessageTip.setVisibility(View.GONE);
        }
        sqliteDatabase.close();
        c.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        try {
            getActivity().unregisterReceiver(updateLabelReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * 更新是否显示群组的提醒  
     */
    private void updateGroupCheckTips() {
        new Thread(new Runnable(){
            @Override
            public void run() {
                isShowGroupTip = false;
                SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
                String[] statusArray = { String.valueOf(0), uid };
                Cursor c = sqliteDatabase.query("xixiaoquinfo", null, "status=? and uid=?", statusArray, null, null, "status ASC, addtime DESC");
                while (c.moveToNext()) {
                    String des = c.getString(c.getColumnIndex("content"));
                    if (des != null && des.contains("[")) {
                        isShowGroupTip = true;
                        break;
                    }
                }
                sqliteDatabase.close();
                c.close();
                handler.sendEmptyMessage(66);
        }}).start();
    }
    /**
     * 接受在个人中心聊天消息更新之后刷新聊天消息
     */
    class XixiaoquUpdateLabelMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            checkMessageStatus();
        }

    }
    /**
     * 接受消息中心发送过来的有新消息来的消息
     */
    class MessageTipsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            messageTipView.setVisibility(View.VISIBLE);
        }
    }
}
