/*
 * A form for creating a club (shetuan) for the user's school. onCreate reads the user and school
 * from preferences and starts initCreationInfo, which loads category and college lists into static
 * fields on a worker thread. A picture is taken with the camera or picked from the gallery,
 * cropped to 320x320 into temp.jpg (requests 20/30 to 40), shown in the avatar view and
 * Base64-encoded into image_file. Category and college are chosen through popups whose listeners
 * copy the picked ids into stid and colid. Next checks the fields, asks the server whether the
 * name is free, and on reply code 1 the handler opens FoundSheTuanNextActivity with all collected
 * values.
 */
package com.ixmeto.xixiaoqu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.dialog.CommonChooseDialog;
import com.ixmeto.xixiaoqu.dialog.Userphoto_dialog;
import com.ixmeto.xixiaoqu.entity.ShetuanStyle;
import com.ixmeto.xixiaoqu.entity.Xueyuan;
import com.ixmeto.xixiaoqu.shetuan.popupwindow.found.PopupWindow_College;
import com.ixmeto.xixiaoqu.shetuan.popupwindow.found.Popupwindow_ShetuanStyle;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundShetuanActivity extends BaseActivity implements View.OnClickListener {

	

	/**
	 * Created as an empty list just before parsing starts, then filled on the worker thread in
	 * initCreationInfo; it is null until the first load gets that far.
	 */
	public static ArrayList<ShetuanStyle> sttylelist = null ;//返回的json数据类型
	/**
	 * Replaced only after every "fpus" entry has parsed; if parsing stops earlier, it keeps its
	 * previous value, which is null on the first load.
	 */
	public static List<Xueyuan> xueyuan = null ;//返回的json数据类型
	private static final String IMG_PATH = Environment
			.getExternalStorageDirectory() + "/chillax/imgs/";
	private FrameLayout shetuanBack ;
	private Button found_shetuan_next;//创建下一步
	private Uri tempUri;  
	/**
	 * 拍照的照片存储位置（开启临时文件）
	 * */
    private File file;
    private Uri imageUri; 
    String imgPath;
    /**
     * Static, so it is reset to "" in onCreate; a value left from an earlier instance would
     * otherwise count as a chosen photo, and an empty value makes the handler send icondata "1"
     * instead of the bitmap.
     */
    public static String image_file ;//原图地址
	private CircularImage shetuan_image;//社团头频
	private TextView shetuan_sort ;//社团分类
Userphoto_dialog userphoto_dialog;//对话框
private SharedPreferences school_shared ;
private	SharedPreferences shared ;
String uname, uid; // 用户ID、用户名
String sid ,sname;// 用户的学校id，学校名称
 //选择学院
	private TextView shetuan_sort_college ;//社团分类
	private RelativeLayout choose_college ;//选择学院
PopupWindow_College CollegeView ;//选择学院的弹出窗
Popupwindow_ShetuanStyle ShetuanStyleView ;//选择社团分类的弹出窗
	 /**
	  * Set from the college popup's getcollege_id when its finish button is pressed, and sent to
	  * the next screen as "sdid".
	  */
	 String colid ;//选择学院的社团id
	Map<String,String> college = new HashMap<String,String>(); //保存学院和社团id
//填写社团名称
private EditText shetuan_name ;

/**
 * The chosen category id as text, from the category popup; the same value goes out as both "fup"
 * and "stid".
 */
String stid;//父社团id
//创建退出文件
CommonChooseDialog confirmChooseDialog ;
/**
 * Written by the worker thread in checkgroupname before it sends message 3, so the handler can
 * show it.
 */
String check_message ;//返回message值

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_found_shetuan);		
		// uid and nickname come from "shared", scid and sname from "school_shared"; each is null
		// if missing, and sid is the only parameter of the base-info request.
		school_shared = getSharedPreferences("school_shared", Context.MODE_PRIVATE); 
		 shared  = getSharedPreferences("shared", Context.MODE_PRIVATE); 
		uid = shared.getString("uid", null); // 用户名
		uname = shared.getString("nickname", null); // 用户名

		sid = school_shared.getString("scid", null);
		sname = school_shared.getString("sname", null);
		image_file = "";

		found_shetuan_next = (Button)findViewById(R.id.found_shetuan_next);
		shetuanBack = (FrameLayout)findViewById(R.id.found_shetuan_head_back);
		shetuan_image = (CircularImage)findViewById(R.id.shetuan_image);
		shetuan_name = (EditText)findViewById(R.id.shetuan_name);
		shetuan_sort = (TextView)findViewById(R.id.shetuan_sort);	
		shetuan_sort_college = (TextView)findViewById(R.id.shetuan_sort_college);
		choose_college= (RelativeLayout)findViewById(R.id.choose_college);
		
		found_shetuan_next.setOnClickListener(this);
		shetuan_image.setOnClickListener(this);
		shetuanBack.setOnClickListener(this);
		shetuan_sort.setOnClickListener(this);
		choose_college.setOnClickListener(this);
		// 获取社团分类和对应的id
		initCreationInfo();
		// temp.jpg is created up front so that tempUri names a real file; the camera writes into
		// it, the crop step writes its 320x320 output into it, and request 40 reads it back.
		File appDir = new File(
				Environment.getExternalStorageDirectory(), "xixiaoqu");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		file = new File(appDir, "temp.jpg");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		tempUri = Uri.fromFile(file);
		
		userphoto_dialog = new Userphoto_dialog(FoundShetuanActivity.this,
				R.style.MyDialogStyle, new Userphoto_dialog.DialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						// The camera writes the full photo to tempUri; its result arrives as
						// request 20, which starts the crop.
						case R.id.paizhao:
							userphoto_dialog.dismiss();
							Intent intent_paizhao = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent_paizhao.putExtra(MediaStore.EXTRA_OUTPUT,
									tempUri);
							startActivityForResult(intent_paizhao, 20);
							break;
						case R.id.image_book:
							// Below API 19 ACTION_GET_CONTENT is used, otherwise
							// ACTION_OPEN_DOCUMENT; both results come back as request 30.
							if (Build.VERSION.SDK_INT < 19) {
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intent, 30);
							}else {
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
		
	}
//获取分类和对应id的json
private void initCreationInfo(){
	// The request runs off the main thread. A reply of the literal "error" posts ERROR to the
	// handler. Success sends no message: the parsed lists are only stored in the static fields.
	new Thread(new Runnable() {

		@Override
		public void run() {
			Map<String, String> shetuanstyle = new HashMap<String, String>();
			shetuanstyle.put("sid",sid);
			String ststyle = HttpTools
					.getData(shetuanstyle, "http://campus.example/service/v22/appgroupservice.php?action=get_group_baseinfo");
			if (ststyle.equals("error")) {
				handler.sendEmptyMessage(HandlerConstants.ERROR);
			} else {
				JSONObject jsonObject;
				
				try {
					sttylelist = new ArrayList<ShetuanStyle>();
					jsonObject = new JSONObject(ststyle);

					// Each "fpus" entry maps fid to the category id and name to its label. Each
					// "sdinfos" entry maps sdid and sdname to a college.
					JSONArray jsonarry = jsonObject
							.getJSONArray("fpus");
					for (int i = 0; i < jsonarry.length(); i++) {
						JSONObject json = jsonarry.getJSONObject(i);
						ShetuanStyle style = new ShetuanStyle();
						style.setStid(json.getInt("fid"));
						style.setShetuan_style_name(json.getString("name"));
						sttylelist.add(style);//获取社团分类
					}
					xueyuan = new ArrayList<Xueyuan>();
					JSONArray jsona = jsonObject.getJSONArray("sdinfos");//获取学校学院及sdid
					for(int j=0;j<jsona.length();j++){
						JSONObject jsonxueyuan = jsona.getJSONObject(j);
						Xueyuan xylist = new Xueyuan();
						xylist.setSdid(jsonxueyuan.getInt("sdid"));
						xylist.setSdname(jsonxueyuan.getString("sdname"));
						xueyuan.add(xylist);
					}
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
			}
		}
	}).start();
}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shetuan_image:
			displayDialog(userphoto_dialog);//显示选择照片的对话框
			break;
		case R.id.found_shetuan_head_back:		//返回
				 // Leaving asks for confirmation first: sure_exit finishes the activity, while
				 // cannel_exit only closes the dialog.
				 confirmChooseDialog = new CommonChooseDialog(FoundShetuanActivity.this,
				 
						R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
							
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.cannel_exit:
									confirmChooseDialog.dismiss();
									break;
								case R.id.sure_exit:
									confirmChooseDialog.dismiss();
									finish();
									break;
								}
								
							}
						},"确定放弃当前编辑内容吗");
				 
				displayDialog(confirmChooseDialog);//显示确认放弃编辑的对话框
			break;
		case R.id.shetuan_sort://选择社团分类
			// The keyboard, which may still be open from the name field, is hidden before the
			// category popup appears at the bottom.
			InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()){
            	inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
             }
			ShetuanStyleView = new Popupwindow_ShetuanStyle(
					FoundShetuanActivity.this, ShetuanStyleOnClick);
			ShetuanStyleView.showAtLocation(
					(View) findViewById(R.id.shetuan), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.choose_college://选择学院
			CollegeView = new PopupWindow_College(
					FoundShetuanActivity.this, CollegeOnClick);
			CollegeView.showAtLocation(
					(View) findViewById(R.id.shetuan), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.found_shetuan_next://点击创建下一步
			
			// Only two local checks happen here, in this order: the trimmed name must not be empty
			// (so "  " fails), then a college must be chosen; the category is checked later, in
			// checked(), once the server has accepted the name.
			String sdname = shetuan_sort_college.getText().toString();
			if(shetuan_name.getText().toString().trim().equals(""))
			{
				Toast.makeText(getApplicationContext(), "社团名不能为空！", Toast.LENGTH_LONG).show();
			}
			else if (sdname.equals(""))
			{
				Toast.makeText(getApplicationContext(), "请选择学院！", Toast.LENGTH_LONG).show();
			}else
			{
			checkgroupname();
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Created with the activity, so handleMessage runs on the main thread. Worker threads post 1
	 * when the name is free, 3 with check_message when it is taken, and ERROR on network failure.
	 * Code 2 reopens the college popup.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String groupname = shetuan_name.getText().toString();
				String category = shetuan_sort.getText().toString();
				String sdname = shetuan_sort_college.getText().toString();
				if (checked()) {
					Intent intent = new Intent();
					intent.putExtra("groupname", groupname);//社团名称
					intent.putExtra("category", category);//社团分类名称
					intent.putExtra("fup", stid);//社团分类id
					intent.putExtra("sid", sid);//学校id
					intent.putExtra("stid", stid);//社团分类id
					intent.putExtra("sname", sname);//学校名称
					// With no encoded photo, the flag icondata "1" is sent; otherwise the decoded
					// Bitmap bm itself goes in the intent.
					if(image_file == null || image_file.isEmpty())//社团头像
					{
						intent.putExtra("icondata", "1");//社团头像
					}else
					{
						intent.putExtra("bitmap", bm);//社团头像
					}
					
					intent.putExtra("uname", uname);//创建人名称
					intent.putExtra("uid", uid);//创建人id
					// Both branches send the college text as "jibie"; only a college other than
					// "校级" (school level) also gets the college id and name.
					if(sdname.equals("校级"))
					{
						intent.putExtra("jibie", sdname);//判断为校级社团
					} else
					{
						intent.putExtra("jibie", sdname);//判断为院级社团
						intent.putExtra("sdid", colid);//学院id
						intent.putExtra("sdname", sdname);//学院名称
					}
					
					
					intent.setClass(FoundShetuanActivity.this,
							FoundSheTuanNextActivity.class);
					// Request 11; a result code of 101 from any child makes onActivityResult
					// finish this screen too.
					startActivityForResult(intent, 11);
				}
			}else if (msg.what == 2) {
				CollegeView = new PopupWindow_College(
						FoundShetuanActivity.this, CollegeOnClick);
				CollegeView.showAtLocation(
						(View) findViewById(R.id.shetuan), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		else if (msg.what == 3) {
			Toast.makeText(getApplicationContext(), check_message, Toast.LENGTH_LONG)
			.show();
		}else if (msg.what == HandlerConstants.ERROR) {
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！", Toast.LENGTH_LONG)
				.show();
		}
			super.handleMessage(msg);
		};
	};
	//验证社团名称是否已经存在
	private void checkgroupname(){
		new Thread(new Runnable() {
			
			
			@Override
			public void run() {
				Map<String, String> checkgroupname = new HashMap<String, String>();
				String gname = shetuan_name.getText().toString().trim();
				checkgroupname.put("groupname",gname );
				String shetuanname_result = HttpTools
						.getData(checkgroupname, "http://campus.example/service/v22/appgroupservice.php?action=checkgroupname");
				if (shetuanname_result.equals("error")) {
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				} else {
					JSONObject jsonObject = null;
					int check_status=-1;
					try {
						jsonObject = new JSONObject(shetuanname_result);
						check_status = jsonObject.getInt("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						if(check_status == 1)
						{
							handler.sendEmptyMessage(1);
						}else if(check_status == 0)
						{
							try {
								check_message = jsonObject.getString("message");
								handler.sendEmptyMessage(3);
							} catch (JSONException e) {
								e.printStackTrace();
							}		
						}
					}
					
				}
			}
		}).start();
	}
	/**
	 * Only the category label is checked; the toast is shown on the main thread because this runs
	 * from the handler.
	 */
	private boolean checked(){
		if (shetuan_sort.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "社团分类不能为空！",
					Toast.LENGTH_LONG).show();
			
			return false;
		}
		return true;
	}
	
	private View.OnClickListener ShetuanStyleOnClick = new View.OnClickListener() { //选择分类
			@Override
			public void onClick(View v) {
				// The popup closes on any click, but the selection is copied only when the finish
				// button was pressed.
				ShetuanStyleView.dismiss();
				switch (v.getId()) {
				case R.id.finish:
					stid = Integer.toString(ShetuanStyleView.getstyleid());
					shetuan_sort.setText(ShetuanStyleView.getshetuanstyle());					
					break;

				}
			}
	};
	/**
	 * Same pattern as the category popup, filling colid and the college label.
	 */
	private View.OnClickListener CollegeOnClick = new View.OnClickListener() { //选择学院分类
		@Override
		public void onClick(View v) {
			CollegeView.dismiss();
			switch (v.getId()) {
			case R.id.finish:
				colid = CollegeView.getcollege_id();		
				shetuan_sort_college.setText(CollegeView.getcollege());
				break;

			}
		}
};
Bitmap bm ;
	/**
	 * 编码本地图片
	 * @param path
	 * @throws Exception
	 */
	public void encodeBase64File(String path) throws Exception {  
		  File  file = new File(path);
		  FileInputStream inputFile = new FileInputStream(file);
		  byte[] buffer = new byte[(int)file.length()]; 
		  inputFile.read(buffer);
		  inputFile.close();
		  image_file = Base64.encodeToString(buffer, Base64.DEFAULT);
		  return ;
		 }
	public void encodeBase64WithIS(InputStream is){
	}
	@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Picture flow: 20 (camera) and 30 (gallery) each start a 1:1 crop that writes its
			// output to tempUri with return-data false, so the crop result (40) carries no bitmap
			// and the image is read back from the file.
			if (requestCode == 20 && resultCode == RESULT_OK) {
				// Crop to a 1:1 square of 320 x 320. Output goes to tempUri, then is handled at
				// request 40.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(tempUri, "image/*");
				intent.putExtra("crop", "true");
				// aspectX aspectY 是宽高的比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				// outputX,outputY 是剪裁图片的宽高
				intent.putExtra("outputX", 320);
				intent.putExtra("outputY", 320);
				intent.putExtra("scale",  true);
				intent.putExtra("return-data", false);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("noFaceDetection", true); // no face detection
				startActivityForResult(intent, 40);
			} else if (requestCode == 30 && resultCode == RESULT_OK) {
				if (data != null && data.getData() != null) {
					Intent intent = new Intent("com.android.camera.action.CROP");
					imageUri = data.getData();
					// The picked content Uri is turned into a file path and wrapped as a file Uri,
					// because the crop intent is given a file Uri here.
					String thePath = XixiaoquUtils.getPath(this,imageUri);
					intent.setDataAndType(Uri.fromFile(new File(thePath)),"image/*");
					intent.putExtra("crop", "true");
					// aspectX aspectY 是宽高的比例
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					// outputX,outputY 是剪裁图片的宽高
					intent.putExtra("outputX", 320);
					intent.putExtra("outputY", 320);
					intent.putExtra("scale",  true);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("return-data", false);
					intent.putExtra("noFaceDetection", true); // no face detection
					startActivityForResult(intent, 40);
				}

			} else if (requestCode == 40 && resultCode == RESULT_OK) {
				// The cropped temp.jpg is read twice: once through the resolver to decode bm for
				// display, and once by path for the Base64 text. Any failure is only logged, so bm
				// can be set while image_file keeps its old value.
				if (tempUri != null) {
					InputStream is = null ;
					try {
						is = getContentResolver().openInputStream(tempUri);
							bm = BitmapFactory.decodeStream(is);
						shetuan_image.setImageBitmap(bm);
						encodeBase64File(file.toString()) ;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(is!=null){
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else if (resultCode == 101) {
				finish();
			}
		}
}
