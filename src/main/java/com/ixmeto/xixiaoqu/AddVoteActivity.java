/*
 * Builds and publishes a vote post, with a title, option descriptions that may carry pictures,
 * single or multiple choice, and an end time. onCreate reads the user ids from shared preferences
 * and the forum or activity context from the intent, then wires the dialogs and the option list
 * and seeds three options. Pictures for an option come back through onActivityResult and are
 * stored both on the selected option model and in optionImages. Publishing validates on the UI
 * thread, posts from a background thread, and reports through the handler, which flags the
 * originating screen for refresh and finishes.
 */
package com.ixmeto.xixiaoqu;

import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.adapter.AddOptionAdapter;
import com.ixmeto.xixiaoqu.bean.VoteOptionModel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.dialog.CommonChooseDialog;
import com.ixmeto.xixiaoqu.dialog.Userphoto_dialog;
import com.ixmeto.xixiaoqu.huodong.popupwindow.PopupWindow_Huodong_Time;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;
import com.ixmeto.xixiaoqu.view.MyListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddVoteActivity extends BaseActivity implements View.OnClickListener {

	private String uid, scid, ptid, fid, isForum;
	/**
	 * isAct and aid are read only when isForum is not "1", so in the forum case both stay null.
	 */
	private String isAct, aid;
	/**
	 * Count of options after each add or delete; the next added option is numbered optionNum + 1,
	 * so deleting option "3" and adding again reuses "3".
	 */
	private int optionNum;
	private ProgressBar progressBar;
	MyListView optionsListView;
	AddOptionAdapter addAdapter;
	private EditText toupiao_title;
	private FrameLayout detail_top_back;
	private PopupWindow_Huodong_Time timeDialog;
	private RadioButton danxuanButton;
	private RadioButton duoxuanButton;
	private TextView et_yx_time;
	/**
	 * Vote end in seconds since the epoch; stays 0 until the time popup's finish button is
	 * pressed, and validateData rejects values <= 0.
	 */
	long endTime;
	private TextView publish_toupiao;
	private LinearLayout add_xuanxiang;
	private RelativeLayout youxiao_timeLayout;
	private TextView deleteOptionsView;
	CommonChooseDialog confirmChooseDialog;
	List<VoteOptionModel> voteOptions = new ArrayList<VoteOptionModel>();
	Userphoto_dialog userphoto_dialog;
	File appDir;
	private Uri tempUri;
	private Uri imageUri;
	private File file;
	private ImageView selecteOptionImageView;
	/**
	 * Option number to local picture path; once it holds any entry, validateModelInfo demands a
	 * picture on every option.
	 */
	private Map<String, String> optionImages = new HashMap<String, String>();
	private VoteOptionModel selectedOptionModel;
	/**
	 * Index the delete button removes; addOption sets it to size - 1 and delete lowers it, so it
	 * always points at the last option (0 when the list is empty).
	 */
	private int optionStep = 0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(AddVoteActivity.this, "发布成功", Toast.LENGTH_SHORT)
						.show();
				// Only the screen matching the launch context is flagged; the broadcast goes out
				// only when both extras were absent, so a value other than "1" refreshes nothing.
				if (isForum != null && isForum.equals("1")) {
					GroupBasicActivity.isNeedRefresh = true;

				} else if (isAct != null && isAct.equals("1")) {
					HuoDongBasicActivity.isNeedRefresh = true;
				} else if (isForum == null && isAct == null) {
					Intent intent = new Intent();
					intent.setAction("action.bbs.refresh");
					sendBroadcast(intent);
				}
				AddVoteActivity.this.finish();
				break;

			case HandlerConstants.ERROR:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(AddVoteActivity.this, "请求错误，请检查网络或者联系管理员！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				progressBar.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tou_piao);

		uid = SharedPreferencesTools.getInstance(this).getValue("uid");
		scid = SharedPreferencesTools.getInstance(this).getValue("scid");
		ptid = "7";
		Intent intent = getIntent();
		isForum = intent.getStringExtra("isForum");
		if (isForum != null && isForum.equals("1")) {
			fid = intent.getStringExtra("fid");
		} else {
			isAct = intent.getStringExtra("isAct");
			aid = intent.getStringExtra("aid");
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		toupiao_title = (EditText) findViewById(R.id.input_title);
		detail_top_back = (FrameLayout) findViewById(R.id.detail_top_back);
		detail_top_back.setOnClickListener(this);
		timeDialog = new PopupWindow_Huodong_Time(AddVoteActivity.this,
				HD_TimeOnClick);
		deleteOptionsView = (TextView) findViewById(R.id.deleteOptions);
		deleteOptionsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: with three options and optionStep 2, presses remove index 2, then 1,
				// then 0; after the last removal the list is empty and optionStep stays 0.
				if (!voteOptions.isEmpty() && voteOptions.size() > optionStep) {
					// Dropping the picture entry keeps validateModelInfo from demanding pictures
					// for options that no longer exist.
					optionImages.remove(String.valueOf(voteOptions.get(optionStep).getOptionNum()));
					voteOptions.remove(optionStep);
					optionNum = voteOptions.size();
					if(voteOptions.size() > 0){
						optionStep = optionStep - 1;
					}
					addAdapter.notifyDataSetChanged();
				}
			}
		});
		// Shared by the back button and the back key; confirming closes the screen without saving.
		confirmChooseDialog = new CommonChooseDialog(this, R.style.MyDialogStyle,
				new com.ixmeto.xixiaoqu.dialog.CommonChooseDialog.ChooseListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.cannel_exit:
							confirmChooseDialog.dismiss();
							break;
						case R.id.sure_exit:
							confirmChooseDialog.dismiss();
							AddVoteActivity.this.finish();
							break;

						default:
							break;
						}
					}
				}, "确定放弃当前编辑内容吗");
		et_yx_time = (TextView) findViewById(R.id.et_yx_time);
		publish_toupiao = (TextView) findViewById(R.id.publish_toupiao);
		publish_toupiao.setOnClickListener(this);
		add_xuanxiang = (LinearLayout) findViewById(R.id.ll_add_xuanxiang);
		add_xuanxiang.setOnClickListener(this);
		youxiao_timeLayout = (RelativeLayout) findViewById(R.id.youxiao_time);
		youxiao_timeLayout.setOnClickListener(this);
		danxuanButton = (RadioButton) findViewById(R.id.danxuan);
		duoxuanButton = (RadioButton) findViewById(R.id.duoxuan);
		optionsListView = (MyListView) findViewById(R.id.optionsListView);
		addAdapter = new AddOptionAdapter(this, voteOptions,
				new AddOptionAdapter.ImageClickListener() {

					@Override
					public void addImageClick(ImageView view,
							int postion) {
						// Remembers which row asked for a picture so onActivityResult knows which
						// view and model to update.
						selecteOptionImageView = view;
						selectedOptionModel = voteOptions.get(postion);
						displayDialog(userphoto_dialog);
					}

				});
		optionsListView.setAdapter(addAdapter);
		// Camera shots are written under a "xixiaoqu" folder at the external storage root; the
		// result of mkdir is not checked.
		appDir = new File(Environment.getExternalStorageDirectory(), "xixiaoqu");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		userphoto_dialog = new Userphoto_dialog(this, R.style.MyDialogStyle,
				new com.ixmeto.xixiaoqu.dialog.Userphoto_dialog.DialogListener() {

					@Override
					public void onClick(View view) {
						Intent intent_paizhao;
						switch (view.getId()) {
						case R.id.paizhao:
							userphoto_dialog.dismiss();
							// The file is named by the current time in milliseconds and its Uri is
							// handed to the camera as EXTRA_OUTPUT, so request 20 reads the photo
							// back through tempUri rather than from the returned intent.
							file = new File(appDir, System.currentTimeMillis()
									+ ".jpg");
							if (!file.exists()) {
								try {
									file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							tempUri = Uri.fromFile(file);
							intent_paizhao = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent_paizhao.putExtra(MediaStore.EXTRA_OUTPUT,
									tempUri);
							startActivityForResult(intent_paizhao, 20);
							break;

						case R.id.image_book:
							// ACTION_OPEN_DOCUMENT exists only from API 19, so older devices fall
							// back to ACTION_GET_CONTENT; both return through request code 30.
							if (Build.VERSION.SDK_INT < 19) {
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intent, 30);
							} else {
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
								startActivityForResult(intent, 30);
							}
							userphoto_dialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		// Seeds options numbered "1", "2" and "3", leaving optionStep at 2.
		for (int i = 0; i < 3; i++) {
			addOption();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String thePath;
		if (requestCode == 20 && resultCode == RESULT_OK) { // 添加图片
			thePath = XixiaoquUtils.getPath(this, tempUri);
			optionImages.put(String.valueOf(selectedOptionModel.getOptionNum()),thePath);
			selectedOptionModel.setVoteIconPath(thePath);
			XixiaoquUtils.displayImprovementImage("file://"+selectedOptionModel.getVoteIconPath(), selecteOptionImageView);

		} else if (resultCode == RESULT_OK && requestCode == 30) {
			// Gallery result: the picked content Uri is resolved to a path the same way; a missing
			// Uri leaves the option unchanged.
			if (data != null && data.getData() != null) {
				imageUri = data.getData();
				thePath = XixiaoquUtils.getPath(this, imageUri);
				optionImages.put(String.valueOf(selectedOptionModel.getOptionNum()),thePath);
				selectedOptionModel.setVoteIconPath(thePath);
				XixiaoquUtils.displayImprovementImage("file://"+selectedOptionModel.getVoteIconPath(), selecteOptionImageView);
			}
		} else if (requestCode == 40 && resultCode == RESULT_OK) {
			if (tempUri != null) {
				InputStream is = null;
				try {
					is = this.getContentResolver().openInputStream(tempUri);
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					selecteOptionImageView.setImageBitmap(bitmap);

				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Every button dismisses the time popup; only finish updates the label and endTime.
	 */
	private View.OnClickListener HD_TimeOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			timeDialog.dismiss();
			switch (v.getId()) {
			case R.id.finish:
				et_yx_time.setText("你的投票将于"
						+ timeDialog.getVoeteTime() + "截止");
				Date date = new Date(timeDialog.gettiem());
				// Milliseconds to seconds, e.g. 1700000000000 becomes 1700000000, the unit sent as
				// endtime.
				endTime = date.getTime() / 1000;
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_top_back:
			XixiaoquUtils.displayDialog(confirmChooseDialog);
			break;
		case R.id.publish_toupiao:
			if(validateData()){
				requestPublish();
			};

			break;
		case R.id.ll_add_xuanxiang:
			addOption();
			break;
		case R.id.youxiao_time:
			// The soft keyboard is hidden before the time popup is shown at the bottom of the
			// window.
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (manager.isActive()) {
				manager.hideSoftInputFromWindow(v.getApplicationWindowToken(),
						0);
			}
			timeDialog.showAtLocation((View) findViewById(R.id.youxiao_time),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			break;
		default:
			break;
		}
	}

	private void addOption() {
		VoteOptionModel optionModel = new VoteOptionModel();
		optionModel.setOptionNum(String.valueOf(optionNum + 1));
		voteOptions.add(optionModel);
		optionNum = voteOptions.size();
		optionStep = voteOptions.size() - 1;
		addAdapter.notifyDataSetChanged();
	}

	private void requestPublish() {
		progressBar.setVisibility(View.VISIBLE);
		// The thread iterates a copy of the list, so options added or deleted during the upload
		// don't change what it iterates; the option objects themselves are shared.
		final List<VoteOptionModel> options = new ArrayList<VoteOptionModel>(voteOptions);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("scid", scid);
				map.put("ptid", ptid);
				if (isForum != null && isForum.equals("1")) {
					map.put("isforum", isForum);
					map.put("fid", fid);
				}
				if (isAct != null && isAct.equals("1")) {
					map.put("isactivity", isAct);
					map.put("aid", aid);
				}
				JSONArray array = new JSONArray();
				for (VoteOptionModel model : options) {
					JSONObject jsonObject = new JSONObject();
					try {
						if (model.getVoteDes()!=null){
							jsonObject.put("description", model.getVoteDes());
						} 
						// optiontype is set to "1" once any option carries a picture; with no
						// pictures the key is left out of the request.
						if (model.getVoteIconPath() != null) {
							map.put("optiontype", "1");
							String base64ImageCode = XixiaoquUtils.compressWithBase64fileForBBS(model.getVoteIconPath());
							jsonObject.put("decodeData", base64ImageCode);
						}
						array.put(jsonObject);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HandlerConstants.ERROR);
						return;
					}

				}
				map.put("options", array.toString());
				map.put("title", toupiao_title.getText().toString());
				// If neither radio button is checked, votetype is left out of the request.
				if (danxuanButton.isChecked()) {
					map.put("votetype", "0");
				} else if (duoxuanButton.isChecked()) {
					map.put("votetype", "1");
				}
				map.put("endtime", Long.toString(endTime));
				String requestResult = HttpTools
						.getData(map,
								"http://test.example/service/v22/appbbsservice.php?action=create_vote");
				// Only status 1 counts as success; other statuses, non-JSON replies and a missing
				// status field all end in ERROR.
				try {
					JSONObject jsonresult = new JSONObject(requestResult);
					if (jsonresult.getInt("status") == 1) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					e.printStackTrace();
				}
			}
		}).start();

	}
	
	/**
	 * Checks run in order (end time, at least two options, title, then per-option data) and only
	 * the first failing one shows a toast.
	 */
	private boolean validateData(){
		if(endTime <=0){
			Toast.makeText(AddVoteActivity.this, "请选择投票有效期！", Toast.LENGTH_SHORT)
			.show();
		} else if(voteOptions.size() < 2){
			Toast.makeText(AddVoteActivity.this, "选项个数过少！", Toast.LENGTH_SHORT)
			.show();
		} else if(toupiao_title.getText().toString().isEmpty() || toupiao_title.toString() == null){
			Toast.makeText(AddVoteActivity.this, "请填写标题！", Toast.LENGTH_SHORT)
			.show();
		} else{
			return validateModelInfo();
		}
		return false;
	}
	
	/**
	 * Each option needs a description; if any option has a picture, every option needs one, e.g. a
	 * picture only on option 1 stops publishing at option 2.
	 */
	private boolean validateModelInfo(){
		for(VoteOptionModel model : voteOptions){
			if(model.getVoteDes() == null || model.getVoteDes().isEmpty()){
				Toast.makeText(AddVoteActivity.this, "选项" + model.getOptionNum() + ": 请填写标题！", Toast.LENGTH_SHORT)
				.show();
				return false;
			}
			if(!optionImages.isEmpty()){
				if(model.getVoteIconPath() == null || model.getVoteIconPath().isEmpty()){
					Toast.makeText(AddVoteActivity.this, "选项" + model.getOptionNum() + ": 请选择图片！", Toast.LENGTH_SHORT)
					.show();
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * The back key is consumed and asks for confirmation instead of closing; other keys go to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			XixiaoquUtils.displayDialog(confirmChooseDialog);
			result = true;
			break;
		default:
			result =  super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
