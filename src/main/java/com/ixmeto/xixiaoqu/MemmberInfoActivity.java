/*
 * Shows another member's profile page for the id passed as the "uid" extra. onCreate binds the
 * views, stores that id, starts a background fetch of the profile and shows the first tab. The
 * fetch thread fills the string fields and then signals the handler, which draws the gender icon,
 * nickname and avatar on the main thread. The four tab labels each swap a lazily created fragment
 * into one container. The banner buttons are shown or hidden by login and contact status, and they
 * lead either to ChatActivity or to a friend request made on a worker thread.
 */
package com.ixmeto.xixiaoqu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.ixmeto.xixiaoqu.activity.huanxin.ChatActivity;
import com.ixmeto.xixiaoqu.adapter.GalleryAdapter;
import com.ixmeto.xixiaoqu.bbs.MySubjectFragment;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.user.fragment.HuoDonFragment;
import com.ixmeto.xixiaoqu.user.fragment.SheTuanFragment;
import com.ixmeto.xixiaoqu.user.fragment.ZiLiaoFragment;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemmberInfoActivity extends BaseActivity implements View.OnClickListener {

	ImageView myselfinfo_gender;
	TextView myselfinfo_user_nicheng;
	CircularImage myselfinfo_photo;
	/**
	 * Filled by initUserInfo on its worker thread and read later by the handler and the chat
	 * intents, so nickname and icon stay null until a fetch succeeds.
	 */
	String icon, huichuan_nicheng, nickname, scid, sname, realname, strbirthday,
			sdname, entrance, birthday, birthyear, birthmonth;
	/**
	 * Of these, gender is the only one assigned here: 1 picks the male icon, 0 the female icon,
	 * and any other value leaves the icon unchanged.
	 */
	int gender,year,month,day,old;
	private FrameLayout myselfinfo_back;
	private ProgressDialog progressDialog;
    /**
     * Backs the GalleryAdapter and always holds one placeholder entry marked with setIsHack(true);
     * onActivityResult expects that entry to be the adapter's last item.
     */
    List<GalleryImageEntity> galleries = new ArrayList<GalleryImageEntity>();
    private GalleryAdapter galleryAdapter;
    /**
     * addedGalleries keeps every image picked across all picks, while addedTempGalleries holds
     * only the latest batch plus a fresh placeholder, for passing to addNewImages.
     */
    private List<GalleryImageEntity> addedGalleries = new ArrayList<GalleryImageEntity>();
    private List<GalleryImageEntity> addedTempGalleries = new ArrayList<GalleryImageEntity>();
    SharedPreferences shared, setuerid;
    String uid;
	private TextView ziliaoTextView, tieziTextView, huodongTextView,shetuanTextView;
	private ZiLiaoFragment ziLiaoFragment;
	private MySubjectFragment tieZiFragment;
	private HuoDonFragment huoDonFragment;
	private SheTuanFragment sheTuanFragment;
	/**
	 * Message 1 means the profile fields are loaded; HandlerConstants.ERROR means the request
	 * returned its error marker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 性别判断 显示
				if (gender == 1) {
					myselfinfo_gender.setImageResource(R.drawable.male);
				} else if (gender == 0) {
					myselfinfo_gender.setImageResource(R.drawable.fermale);
				}
				// A nickname returned by the edit screen (request 250) takes priority over the
				// server nickname, so a later fetch does not overwrite the edited name.
				if (huichuan_nicheng != null && !huichuan_nicheng.isEmpty()) {
					myselfinfo_user_nicheng.setText(huichuan_nicheng);
				} else {
					myselfinfo_user_nicheng.setText(nickname);
				}
                // The avatar URL is a fixed prefix plus icon; an empty icon yields only the prefix
                // path.
                XixiaoquUtils.displayUserImage("http://api.example/uc_server/data/avatar/000/00/00/"
                        +icon,myselfinfo_photo);
			} else if (msg.what == HandlerConstants.ERROR) {
				// A duration of 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(MemmberInfoActivity.this, "您的网络连接出现异常，请检查！", 0).show();
			}
			super.handleMessage(msg);
		}
	};

	RelativeLayout send_message,banner_layout,banner_layout_single,send_message_single;
	RelativeLayout add_to_contactlist;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_infomation);

		myselfinfo_photo = (CircularImage) findViewById(R.id.myselfinfo_photo);

		uid = getIntent().getStringExtra("uid");

		// A missing id becomes "-1", so the later equals, containsKey and request calls get a
		// non-null value.
		if(uid == null || uid.isEmpty()){

            uid = "-1";
        }
		shared = getSharedPreferences("shared", MODE_PRIVATE);
		setuerid = getSharedPreferences("userid", MODE_PRIVATE);
		// 保存当前查看的用户ID
		SharedPreferences.Editor saveinfromation = setuerid.edit();
		saveinfromation.putString("userid", uid);
		// commit writes synchronously, so the stored id is in place before the rest of onCreate
		// runs.
		saveinfromation.commit();

		myselfinfo_gender = (ImageView) findViewById(R.id.myselfinfo_gender);

		myselfinfo_user_nicheng = (TextView) findViewById(R.id.myselfinfo_user_nicheng);
		ziliaoTextView = (TextView) findViewById(R.id.tv_ziliao);
		ziliaoTextView.setOnClickListener(this);
		tieziTextView = (TextView) findViewById(R.id.tv_tiezi);
		tieziTextView.setOnClickListener(this);
		huodongTextView = (TextView) findViewById(R.id.tv_huodong);
		huodongTextView.setOnClickListener(this);
        shetuanTextView = (TextView) findViewById(R.id.tv_shetuan);
        shetuanTextView.setOnClickListener(this);
		myselfinfo_back = (FrameLayout) findViewById(R.id.myselfinfo_back);
		myselfinfo_back.setOnClickListener(this);
        banner_layout = (RelativeLayout) findViewById(R.id.banner_layout);
		banner_layout_single = (RelativeLayout) findViewById(R.id.banner_layout_single);
        send_message = (RelativeLayout) findViewById(R.id.send_message);
		send_message_single = (RelativeLayout) findViewById(R.id.send_message_single);
        add_to_contactlist = (RelativeLayout) findViewById(R.id.add_to_contactlist);
		// validateFriendship runs at the end of onCreate and sets banner_layout's visibility in
		// every branch, so its result replaces this one.
		if(XixiaoquApp.getInstance().getUserName() != null && XixiaoquApp.getInstance().getUserName().equals(uid)){
			banner_layout.setVisibility(View.INVISIBLE);
		}
		// The viewed user is already a contact, so the add button and its divider view are hidden.
		if(XixiaoquApp.getInstance().getContactList().containsKey(uid)){
			add_to_contactlist.setVisibility(View.GONE);
			View view = findViewById(R.id.myinfo_view);
			view.setVisibility(View.GONE);
		}
		send_message.setOnClickListener(this);
		send_message_single.setOnClickListener(this);
        add_to_contactlist.setOnClickListener(this);
		initUserInfo();
        GalleryImageEntity hackGallery = new GalleryImageEntity();
        hackGallery.setIsHack(true);
        // The placeholder starts as the only gallery item.
        galleries.add(hackGallery);
        galleryAdapter = new GalleryAdapter(MemmberInfoActivity.this, galleries, new GalleryAdapter.DeleteListener() {
            @Override
            public void delete(String path) {
                for (GalleryImageEntity entity : galleries) {
                    if (path.equals(entity.getPath())) {
                        // The break right after remove is required, because continuing the
                        // for-each after a removal would throw ConcurrentModificationException.
                        galleries.remove(entity);
                        galleryAdapter.notifyDataSetChanged();
                    break;
                }
                }

                for (GalleryImageEntity entity : addedGalleries) {
                    if (path.equals(entity.getPath())) {
                        // Only the first entry with a matching path is removed from each list.
                        addedGalleries.remove(entity);
                        break;
                    }
                }
            }
        });
		setDefaultFragment();
		validateFriendship();
	}

	/**
	 * 判断好友关系
	 */
	private void  validateFriendship(){

		/**判断是否是好友关系，不是则显示发现消息支持两个按钮**/
		String currentUserId =  SharedPreferencesTools.getInstance(this).getValue("uid");
		// An empty or "-1" stored uid is treated as not logged in, so both banners are hidden.
		if(currentUserId.isEmpty() || currentUserId.equals("-1")){

			banner_layout.setVisibility(View.GONE);
			banner_layout_single.setVisibility(View.GONE);
		}else{

			// For a contact or for one's own profile only the single send-message banner shows;
			// for anyone else the two-button banner with add-contact shows.
			if(XixiaoquApp.getInstance().getContactList().containsKey(uid) || currentUserId.equals(uid)){
				banner_layout.setVisibility(View.GONE);
				banner_layout_single.setVisibility(View.VISIBLE);
			}else{

				banner_layout.setVisibility(View.VISIBLE);
				banner_layout_single.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the first tab, creating its fragment only once.
	 */
	private void setDefaultFragment() {
		if (ziLiaoFragment == null) {
			ziLiaoFragment = new ZiLiaoFragment();
		}
		replaceFragmentWithSelected(ziLiaoFragment);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 选择图片后回调
        if (requestCode == 200 && resultCode == RESULT_OK) {

            // Request 200 returns the picked file paths in "all_path".
            String[] all_path = data.getStringArrayExtra("all_path");
            // 从列表删除加图片的gallery
            galleryAdapter.removeImage(galleryAdapter.getCount() - 1);
            // The adapter's last item (the placeholder) is removed first, and a new one is
            // appended after the batch, so it stays last. Example: [hack] plus picks a and b gives
            // [a, b, hack].
            addedTempGalleries.clear();

            for (String imageFilePath : all_path) {
                GalleryImageEntity item = new GalleryImageEntity();
                item.setPath(imageFilePath);
                addedGalleries.add(item);
                addedTempGalleries.add(item);
            }

            GalleryImageEntity hackGallery = new GalleryImageEntity();
            hackGallery.setIsHack(true);
            addedTempGalleries.add(hackGallery);

            galleryAdapter.addNewImages(addedTempGalleries);
        } else if (requestCode == 250 && resultCode == 100 && data != null) {
            huichuan_nicheng = data.getExtras().getString("editnickname");
            myselfinfo_user_nicheng.setText(huichuan_nicheng);
        }
    }

	@Override
	public void onClick(View v) {
		// Each tab case first resets all four tabs with setColor and then highlights its own
		// label. A fragment is created on first selection and the same instance is reused
		// afterwards.
		switch (v.getId()) {
			case R.id.myselfinfo_back:
				finish();
				break;
			case R.id.send_message:
                // Chat opens only when checkLogin passes, and it receives uid, nickname and icon,
                // which are null if the fetch has not finished.
                if (XixiaoquUtils.checkLogin(this)) {
                    Intent chatIntent = new Intent(this, ChatActivity.class);
                    chatIntent.putExtra("userId", uid);
					chatIntent.putExtra("nickName", nickname);
					chatIntent.putExtra("avatar", icon);
                    startActivity(chatIntent);
                }
				break;
            case R.id.add_to_contactlist:
                if (XixiaoquUtils.checkLogin(this)) {
                    requestAddContact();
                }
                break;
            case R.id.tv_ziliao:
				setColor();
				ziliaoTextView.setBackground(getResources().getDrawable(R.drawable.half_left_rotated));
				ziliaoTextView.setTextColor(Color.WHITE);
				if (ziLiaoFragment == null) {
					ziLiaoFragment = new ZiLiaoFragment();
				}
				replaceFragmentWithSelected(ziLiaoFragment);
				break;
			case R.id.tv_tiezi:
				setColor();
				tieziTextView.setBackgroundColor(getResources().getColor(R.color.xixiaoqu_grey_text));
				tieziTextView.setTextColor(Color.WHITE);
				if (tieZiFragment == null) {
					tieZiFragment = new MySubjectFragment();
					// The uid is given only when the fragment is created, so it is fixed for the
					// life of this activity.
					tieZiFragment.setUid(uid);
				}
				replaceFragmentWithSelected(tieZiFragment);
				break;
			case R.id.tv_huodong:
				setColor();
				huodongTextView.setBackgroundColor(getResources().getColor(R.color.xixiaoqu_grey_text));
				huodongTextView.setTextColor(Color.WHITE);
				if (huoDonFragment == null) {
					huoDonFragment = new HuoDonFragment();
				}
				replaceFragmentWithSelected(huoDonFragment);
				break;
			case R.id.tv_shetuan:
				setColor();
				shetuanTextView.setBackground(getResources().getDrawable(R.drawable.half_right_rotated));
				shetuanTextView.setTextColor(Color.WHITE);
				if (sheTuanFragment == null) {
					sheTuanFragment = new SheTuanFragment();
				}
				replaceFragmentWithSelected(sheTuanFragment);
				break;
			case R.id.send_message_single:
				if (XixiaoquUtils.checkLogin(this)) {
					Intent chatIntent = new Intent(this, ChatActivity.class);
					chatIntent.putExtra("userId", uid);
					chatIntent.putExtra("nickName", nickname);
					chatIntent.putExtra("avatar", icon);
					startActivity(chatIntent);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Resets all four tab labels to white with grey text, so that only the label restyled by the
	 * caller stands out.
	 */
	private void setColor(){
		ziliaoTextView.setBackgroundColor(Color.WHITE);
		ziliaoTextView.setTextColor(Color.rgb(112, 112, 112));
		tieziTextView.setBackgroundColor(Color.WHITE);
		tieziTextView.setTextColor(Color.rgb(112, 112, 112));
		huodongTextView.setBackgroundColor(Color.WHITE);
		huodongTextView.setTextColor(Color.rgb(112, 112, 112));
		shetuanTextView.setBackgroundColor(Color.WHITE);
		shetuanTextView.setTextColor(Color.rgb(112, 112, 112));
	}

	/**
	 * app内部添加访问好友请求
	 */
	private void requestAddContact(){
		// The dialog is created and shown on the UI thread before the blocking addContact call
		// runs on a new thread.
		progressDialog = new ProgressDialog(this);
		String stri = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(stri);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new Thread(new Runnable() {
			public void run() {

				try {
					// 使用固定的好友申请理由
					String s = getResources().getString(R.string.Add_a_friend);
					EMContactManager.getInstance().addContact(uid, s);
					// The dialog and toast must be handled on the main thread, so both outcomes
					// post back with runOnUiThread and dismiss the dialog.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s1 = getResources().getString(R.string.send_successful);
							Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s2 = getResources().getString(R.string.Request_add_buddy_failure);
							// The failure toast appends the exception's message to the localized
							// failure text.
							Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Posts uid to the personal-info endpoint on a new thread and copies the JSON fields into the
	 * activity's fields. HttpTools.getData is checked for the literal "error", which triggers the
	 * ERROR message. A missing key makes getString or getInt throw JSONException, which is only
	 * printed, so no message is sent and the header keeps its defaults.
	 */
	public void initUserInfo() {
		// 查询用户资料，调用接口
		new Thread(new Runnable() {
			@Override
			public void run() {
				String allinfoResult;
				String allinfo_url = "http://api.example/service/v22/appuserservice.php"
						+ "?action=get_personal_info_activity_group";
				Map<String, String> InitInfo = new HashMap<String, String>();
				InitInfo.put("uid", uid);
				// 用户信息接口 返回接口信息
				allinfoResult = HttpTools.getData(InitInfo, allinfo_url);
				try {
					// A null result here would throw NullPointerException, which the JSONException
					// catch does not handle.
					if (allinfoResult.equals("error")) {
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					} else {
						JSONObject jsonobject = new JSONObject(allinfoResult);
						// 得到头像路径
						if (jsonobject.getString("iconpath").isEmpty()) {
							icon = "";
						} else {
							icon = jsonobject.getString("iconpath");
						}
						// 昵称
						nickname = jsonobject.getString("nickname");
						// 性别
						gender = jsonobject.getInt("gender");
						// 小区id
						scid = jsonobject.getString("scid");
						// 小区名
						sname = jsonobject.getString("sname");
						sdname = jsonobject.getString("sdname");
						// 真实姓名
						realname = jsonobject.getString("realname");
						// 入住时间
						entrance = jsonobject.getString("entrance");
						// 入住时间为0时置空
						if (entrance.equals("0")) {
							// A server value of "0" means no move-in date, so it is stored as
							// empty.
							entrance = "";
						}
						// 生日
						birthday = jsonobject.getString("birthday");
						// 生日年
						birthyear = jsonobject.getString("birthyear");
						// 生日月
						birthmonth = jsonobject.getString("birthmonth");
						// A birth year of "0" means no birthday, so the string is left empty;
						// otherwise, for example, 1990, 5 and 12 give "1990-5-12" with no zero
						// padding.
						if(birthyear.equals("0")){
							strbirthday = "";
						}else{
							strbirthday = birthyear+"-"+birthmonth+"-"+birthday;
						}
						// Sent only after every field is assigned, so the handler reads a complete
						// set.
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * The selected fragment replaces whatever occupies fragment_content; commit schedules the
	 * transaction rather than running it immediately.
	 */
	private void replaceFragmentWithSelected(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_content, fragment);
		fragmentTransaction.commit();
	}
}
