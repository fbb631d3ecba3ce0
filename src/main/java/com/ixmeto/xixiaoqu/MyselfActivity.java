/*
 * Edits the user's profile and avatar. onCreate fills the profile fields from shared preferences
 * and shows them at once, then requestProfile replaces them from the server on a worker thread and
 * separately loads the school's institute list into the static xueyuan. Each edit, whether from a
 * popup, the date dialog or a child screen's result, only changes a field and calls showProfile;
 * saveProfile sends all fields and, on success, stores them back in preferences. Avatar changes
 * run camera or gallery, then crop into one temp file, then Base64 encoding and upload. Worker
 * threads report through the handler's message codes: 1 shows the profile, 3 means the avatar was
 * uploaded, 4 means saved, and 5 carries a server message.
 */
package com.ixmeto.xixiaoqu;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.dialog.Userphoto_dialog;
import com.ixmeto.xixiaoqu.entity.Xueyuan;
import com.ixmeto.xixiaoqu.myself.popupwindow.PopupWindow_BooldType;
import com.ixmeto.xixiaoqu.myself.popupwindow.PopupWindow_EntenceTime;
import com.ixmeto.xixiaoqu.myself.popupwindow.PopupWindow_Gender;
import com.ixmeto.xixiaoqu.myself.popupwindow.PopupWindow_Myself_College;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑个人资料：头像、昵称、性别、学院、入学年份、生日、血型、手机号
 */
public class MyselfActivity extends BaseActivity implements View.OnClickListener {

	/** 本人学校的学院列表，学院选择框（myself/popupwindow）读取 */
	public static List<Xueyuan> xueyuan;

	/**
	 * Base address for avatars: the stored iconpath is appended to it for display and cache
	 * removal, and uploadIcon strips it from the URL the server returns.
	 */
	private static final String AVATAR_URL = "http://test.campus.example/uc_server/data/avatar/000/00/00/";

	private CircularImage photoView;
	private TextView nicknameView, genderView, schoolView, collegeView, entranceView,
			birthdayView, bloodtypeView, mobileView;
	/**
	 * Profile values kept as text; the worker threads and the edit callbacks both write them, and
	 * showProfile renders them. message holds the server text for handler case 5, and imageFile
	 * holds the Base64 of the cropped photo for uploadIcon.
	 */
	private String uid, scid, nickname, gender, sname, sdid, sdname, entrance, birthyear,
			birthmonth, birthday, bloodtype, mobile, iconpath, imageFile, message;

	private PopupWindow_Gender genderPop;
	private PopupWindow_Myself_College collegePop;
	private PopupWindow_EntenceTime entrancePop;
	private PopupWindow_BooldType bloodtypePop;
	private Userphoto_dialog userphotoDialog;
	/**
	 * One temp.jpg serves as the camera output, the crop output and the upload source.
	 */
	private File file;
	private Uri tempUri;

	/**
	 * Created while the activity is built on the main thread, so every case here runs on the UI
	 * thread even when a worker thread posts it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showProfile();
				break;
			case 3:
				// 同名头像文件已更新，清掉旧的缓存图片
				MemoryCacheUtils.removeFromCache(AVATAR_URL + iconpath,
						ImageLoader.getInstance().getMemoryCache());
				DiskCacheUtils.removeFromCache(AVATAR_URL + iconpath,
						ImageLoader.getInstance().getDiskCache());
				Toast.makeText(getApplicationContext(), "头像上传成功!", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), "保存成功!", Toast.LENGTH_SHORT).show();
				// The screen closes only after a confirmed save.
				finish();
				break;
			case 5:
				// saveProfile sets message before it sends 5.
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				break;
			case HandlerConstants.ERROR:
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查!", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself);
		SharedPreferencesTools spt = SharedPreferencesTools.getInstance(this);
		uid = spt.getValue("uid");
		scid = spt.getValue("scid");
		nickname = spt.getValue("nickname");
		gender = spt.getValue("gender");
		sname = spt.getValue("sname");
		// sdid is not read from preferences; it stays empty unless the server or the college
		// picker supplies one, and saveProfile leaves it out while empty.
		sdid = "";
		sdname = spt.getValue("sdname");
		entrance = spt.getValue("entrance");
		birthyear = spt.getValue("birthyear");
		birthmonth = spt.getValue("birthmonth");
		birthday = spt.getValue("birthday");
		bloodtype = spt.getValue("bloodtype");
		mobile = spt.getValue("mobile");
		iconpath = spt.getValue("iconpath");

		photoView = (CircularImage) findViewById(R.id.myself_photo);
		nicknameView = (TextView) findViewById(R.id.myself_nickname);
		genderView = (TextView) findViewById(R.id.myself_gender);
		schoolView = (TextView) findViewById(R.id.myself_school);
		collegeView = (TextView) findViewById(R.id.myself_college);
		entranceView = (TextView) findViewById(R.id.myself_entrance);
		birthdayView = (TextView) findViewById(R.id.myself_birthday);
		bloodtypeView = (TextView) findViewById(R.id.myself_bloodtype);
		mobileView = (TextView) findViewById(R.id.myself_mobile);
		findViewById(R.id.myself_photo_layout).setOnClickListener(this);
		findViewById(R.id.myself_nickname_layout).setOnClickListener(this);
		findViewById(R.id.myself_gender_layout).setOnClickListener(this);
		findViewById(R.id.myself_college_layout).setOnClickListener(this);
		findViewById(R.id.myself_entrance_layout).setOnClickListener(this);
		findViewById(R.id.myself_birthday_layout).setOnClickListener(this);
		findViewById(R.id.myself_bloodtype_layout).setOnClickListener(this);
		findViewById(R.id.myself_mobile_layout).setOnClickListener(this);
		findViewById(R.id.myself_save).setOnClickListener(this);
		// Cached values appear at once; requestProfile later overwrites them with server data.
		showProfile();
		XixiaoquUtils.displayUserImage(AVATAR_URL + iconpath, photoView);

		// 拍照和裁剪都写入这个临时文件
		File appDir = new File(Environment.getExternalStorageDirectory(), "xixiaoqu");
		// mkdir creates only this one directory; its return value is not checked.
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		file = new File(appDir, "temp.jpg");
		tempUri = Uri.fromFile(file);
		userphotoDialog = new Userphoto_dialog(this, R.style.MyDialogStyle,
				new Userphoto_dialog.DialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.paizhao:
							userphotoDialog.dismiss();
							Intent intent_paizhao = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent_paizhao.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
							// Request 20: the camera writes the full image to tempUri, and
							// onActivityResult then crops that file.
							startActivityForResult(intent_paizhao, 20);
							break;
						case R.id.image_book:
							userphotoDialog.dismiss();
							Intent intent = new Intent();
							intent.setType("image/*");
							// Below API 19 the picker uses ACTION_GET_CONTENT, otherwise
							// ACTION_OPEN_DOCUMENT; both results arrive under request 30.
							if (Build.VERSION.SDK_INT < 19) {
								intent.setAction(Intent.ACTION_GET_CONTENT);
							} else {
								intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
							}
							startActivityForResult(intent, 30);
							break;
						default:
							break;
						}
					}
				});
		// Started after the cached profile is shown, so the network answer replaces it.
		requestProfile();
	}

	private void showProfile() {
		nicknameView.setText(nickname);
		// "1" shows 男 and "0" shows 女; any other value leaves the gender text as it was.
		if ("1".equals(gender)) {
			genderView.setText("男");
		} else if ("0".equals(gender)) {
			genderView.setText("女");
		}
		schoolView.setText(sname);
		collegeView.setText(sdname);
		// An entrance year of "0" is shown as blank.
		entranceView.setText("0".equals(entrance) ? "" : entrance);
		// The birthday is blank when the year is null, empty or "0"; otherwise the parts are
		// joined with dashes, so 1999, 5 and 3 give "1999-5-3".
		if (birthyear == null || birthyear.isEmpty() || birthyear.equals("0")) {
			birthdayView.setText("");
		} else {
			birthdayView.setText(birthyear + "-" + birthmonth + "-" + birthday);
		}
		bloodtypeView.setText(bloodtype);
		mobileView.setText(mobile);
	}

	/**
	 * 读取完整资料，再读取本人学校的学院列表
	 */
	private void requestProfile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				String result = HttpTools.getData(params,
						"http://test.campus.example/service/v22/appuserservice.php?action=get_full_profile");
				// "error" from HttpTools ends the whole thread, so the institute list is not
				// requested either.
				if (result.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					nickname = object.getString("nickname");
					gender = object.getString("gender");
					scid = object.getString("scid");
					sname = object.getString("sname");
					// optString turns a missing sdid into "", which saveProfile skips; any other
					// missing key throws, which abandons the remaining assignments and message 1,
					// but the institute request below still runs.
					sdid = object.optString("sdid");
					sdname = object.getString("sdname");
					entrance = object.getString("entrance");
					birthyear = object.getString("birthyear");
					birthmonth = object.getString("birthmonth");
					birthday = object.getString("birthday");
					bloodtype = object.getString("bloodtype");
					mobile = object.getString("mobile");
					iconpath = object.getString("iconpath");
					// The fields are written on this thread, and message 1 has the UI thread
					// render them.
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Map<String, String> xueyuanParams = new HashMap<String, String>();
				// Uses the server's scid when the profile parsed, otherwise the one from
				// preferences.
				xueyuanParams.put("scid", scid);
				String xueyuanResult = HttpTools.getData(xueyuanParams,
						"http://test.campus.example/service/v22/appschoolservice.php?action=get_shool_institute");
				if (xueyuanResult.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					return;
				}
				try {
					List<Xueyuan> list = new ArrayList<Xueyuan>();
					JSONArray jsonArray = new JSONArray(xueyuanResult);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Xueyuan item = new Xueyuan();
						item.setSdid(jsonObject.getInt("sdid"));
						item.setSdname(jsonObject.getString("sdname"));
						list.add(item);
					}
					// The static list is replaced only after the whole array has parsed, so a
					// failure keeps the previous list, or null.
					xueyuan = list;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Every popup is anchored at the bottom centre of the page's root layout.
		View anchor = findViewById(R.id.myself_layout);
		switch (v.getId()) {
		case R.id.myself_photo_layout:
			displayDialog(userphotoDialog);
			break;
		case R.id.myself_nickname_layout:
			Intent nameIntent = new Intent(this, EditNameActivity.class);
			nameIntent.putExtra("name", nickname);
			// onActivityResult matches the nickname on result code 300 rather than on the request
			// code, so the edit screen must return 300; the same applies to the mobile screen with
			// 288.
			startActivityForResult(nameIntent, 300);
			break;
		case R.id.myself_mobile_layout:
			Intent mobileIntent = new Intent(this, EditMobileActivity.class);
			mobileIntent.putExtra("mobile", mobile);
			startActivityForResult(mobileIntent, 288);
			break;
		case R.id.myself_gender_layout:
			genderPop = new PopupWindow_Gender(this, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Any choice other than 男 is stored as "0".
					gender = "男".equals(genderPop.getgender()) ? "1" : "0";
					showProfile();
					genderPop.dismiss();
				}
			});
			genderPop.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.myself_college_layout:
			// 学院选择框要求列表不为空
			if (xueyuan == null || xueyuan.isEmpty()) {
				Toast.makeText(getApplicationContext(), "暂无学院信息", Toast.LENGTH_SHORT).show();
				break;
			}
			collegePop = new PopupWindow_Myself_College(this, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sdname = collegePop.getcollege();
					// The picked id is kept so saveProfile can send sdid.
					sdid = collegePop.getcollege_id();
					showProfile();
					collegePop.dismiss();
				}
			});
			collegePop.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.myself_entrance_layout:
			entrancePop = new PopupWindow_EntenceTime(this, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					entrance = entrancePop.getruxuetime();
					showProfile();
					entrancePop.dismiss();
				}
			});
			entrancePop.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.myself_bloodtype_layout:
			bloodtypePop = new PopupWindow_BooldType(this, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					bloodtype = bloodtypePop.getbloodtype();
					showProfile();
					bloodtypePop.dismiss();
				}
			});
			bloodtypePop.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.myself_birthday_layout:
			// Defaults to 2000-01-01 when birthyear is "0"; on a parse failure, the parts already
			// parsed are kept and the rest stay at their defaults, so year "1999" with month "x"
			// gives 1999-01-01.
			int year = 2000, month = 1, day = 1;
			try {
				if (!birthyear.equals("0")) {
					year = Integer.parseInt(birthyear);
					month = Integer.parseInt(birthmonth);
					day = Integer.parseInt(birthday);
				}
			} catch (NumberFormatException e) {
			}
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int y, int m, int d) {
					birthyear = String.valueOf(y);
					birthmonth = String.valueOf(m + 1);
					birthday = String.valueOf(d);
					showProfile();
				}
			}, year, month - 1, day).show();
			break;
		case R.id.myself_save:
			saveProfile();
			break;
		}
	}

	private void saveProfile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("nickname", nickname);
				params.put("gender", gender);
				// sdid is sent only when known, so the server is not given an empty id.
				if (sdid != null && !sdid.isEmpty()) {
					params.put("sdid", sdid);
				}
				params.put("sdname", sdname);
				params.put("entrance", entrance);
				params.put("birthyear", birthyear);
				params.put("birthmonth", birthmonth);
				params.put("birthday", birthday);
				params.put("bloodtype", bloodtype);
				params.put("mobile", mobile);
				String result = HttpTools.getData(params,
						"http://test.campus.example/service/v22/appuserservice.php?action=update_full_profile");
				if (result.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					if ("1".equals(object.getString("status"))) {
						// uid and sdid are removed so that only the editable values are written to
						// preferences; sdid is never stored.
						params.remove("uid");
						params.remove("sdid");
						SharedPreferencesTools.getInstance(MyselfActivity.this).storeSharedInfo(params);
						handler.sendEmptyMessage(4);
					} else {
						// Falls back to "保存失败!" when the response has no message.
						message = object.optString("message", "保存失败!");
						handler.sendEmptyMessage(5);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}
			}
		}).start();
	}

	/**
	 * 上传头像，成功后保存新的iconpath
	 */
	private void uploadIcon() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("image_file_data", imageFile);
				String result = HttpTools.getData(params,
						"http://test.campus.example/service/v22/appuserservice.php?action=update_icon");
				// A successful upload returns the new avatar URL, so any reply not starting with
				// "http" is treated as a failure.
				if (result.equals("error") || !result.trim().startsWith("http")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					return;
				}
				// Removes the base address to get the path that is stored, so AVATAR_URL + "a.jpg"
				// gives "a.jpg".
				iconpath = result.trim().replace(AVATAR_URL, "");
				SharedPreferencesTools.getInstance(MyselfActivity.this).storeSingleSharedInfo("iconpath", iconpath);
				// Case 3 clears the memory and disk cache entries for the URL built from the new
				// iconpath.
				handler.sendEmptyMessage(3);
			}
		}).start();
	}

	/**
	 * 裁剪为320*320的正方形，结果写入临时文件
	 */
	private void startCrop(Uri source) {
		// Asks for a 1:1 crop scaled to 320×320; with return-data false, the result is written to
		// tempUri instead of being returned in the intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 40);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nickname and mobile results are matched on the result code, while camera, gallery and
		// crop results are matched on the request code together with RESULT_OK.
		if (resultCode == 300 && data != null) {
			nickname = data.getStringExtra("editname");
			showProfile();
		} else if (resultCode == 288 && data != null) {
			mobile = data.getStringExtra("editmobile");
			showProfile();
		} else if (requestCode == 20 && resultCode == RESULT_OK) {
			// The photo in tempUri is cropped back into the same file.
			startCrop(tempUri);
		} else if (requestCode == 30 && resultCode == RESULT_OK) {
			if (data != null && data.getData() != null) {
				// getPath turns the picked item into a file path when it can; otherwise the
				// content URI is passed to the crop as is.
				String thePath = XixiaoquUtils.getPath(this, data.getData());
				startCrop(thePath != null ? Uri.fromFile(new File(thePath)) : data.getData());
			}
		} else if (requestCode == 40 && resultCode == RESULT_OK) {
			InputStream is = null;
			try {
				is = getContentResolver().openInputStream(tempUri);
				photoView.setImageBitmap(BitmapFactory.decodeStream(is));
				imageFile = XixiaoquUtils.encodeBase64File(file.toString());
				uploadIcon();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
