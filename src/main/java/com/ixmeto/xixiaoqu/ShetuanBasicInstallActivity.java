/*
 * Lets a user view and edit a group's settings: icon, slogan, introduction, department tags,
 * position tags and managers, all loaded from and saved to the group service over HTTP. Each
 * request runs on its own worker thread. It writes its parsed result into fields and then posts a
 * message number to handler, which runs on the main thread and updates the views. Loading is
 * chained: the department list triggers the position list, which triggers the group info, while
 * the manager list loads separately. Department and manager grids keep a placeholder tag as their
 * last item, and clicking it adds an entry. An icon change goes through pick or capture, crop,
 * Base64 encoding and upload.
 */
package com.ixmeto.xixiaoqu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.ixmeto.xixiaoqu.adapter.JiagouTagsGridapter;
import com.ixmeto.xixiaoqu.adapter.ZhiwuTagsGridapter;
import com.ixmeto.xixiaoqu.bean.TagModel;
import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.dialog.Add_Bumen_dialog;
import com.ixmeto.xixiaoqu.dialog.Edit_Bumen_dialog;
import com.ixmeto.xixiaoqu.dialog.Userphoto_dialog;
import com.ixmeto.xixiaoqu.entity.Zhiwu;
import com.ixmeto.xixiaoqu.entity.ZuzhiKuangjia;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.Options;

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

/**
 * Implements OnClickListener itself so the back button, icon, save button and transfer button all
 * share one onClick.
 */
public class ShetuanBasicInstallActivity extends Activity implements OnClickListener{

	CircularImage shetuan_install_icon;
	/**
	 * Base URL prefix; the icon name from the intent is appended to it both for display and for
	 * cache eviction after an upload.
	 */
	String iconstr = "http://test.campus.example/data/attachment/group/";
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options.getListOptions();
	
	ImageView basic_install_back;
	
	Button shetuan_install_button;
	/**
	 * sid is first taken from the intent and later overwritten by the group info reply; status
	 * holds the raw string status of the slogan update.
	 */
	String sid,sdid,unshurank,uid,fid,icon,title,status;
	RatingBar inatsll_ratingbar;
	TextView shetuan_install_name,shetuan_install_sort,manager_shetuan;
	EditText install_shetuan_kouhao,install_shetuan_introduce;
	
	
	/**
	 * founderuid stays null until the group info reply arrives and is replaced by the new owner
	 * after a transfer; str_image_file holds the Base64 text of the icon waiting to be uploaded.
	 */
	String kouhao,founderuid,foundername,description,str_image_file;
	/**
	 * Server message shown by the toasts for message numbers 4, 9 and 10; a worker thread writes
	 * it before posting the message.
	 */
	String message;
	protected ProgressBar mProgressBar;
	//dialog
	Userphoto_dialog userphoto_dialog;//拍照
	/**
	 * file and imageUri point to the same temp.jpg on external storage, which serves as the output
	 * of the picker, the camera and the crop step alike.
	 */
	private File file;
	private Uri imageUri;
	
	
	//架构和职位
	List<TagModel> jiagoutags = new ArrayList<TagModel>();
	GridView jiagouGridView;
	GridView zhiwuGridView;
	/**
	 * Filled by initJiagouTags on a worker thread and turned into tags by message 1.
	 */
	public List<ZuzhiKuangjia> zuzhi;
	/**
	 * Filled by initZhiwuTags and turned into position tags by message 2.
	 */
	public List<Zhiwu> zhiwulist;
	List<TagModel> zhiwutags = new ArrayList<TagModel>();
	JiagouTagsGridapter jiagouAdapter;
	ZhiwuTagsGridapter zhiwuAdapter;
	String bumen_id;//部门id 
	public static String bumen_before;//编辑之前的部门名字
	String bumen_after;//编辑之后的部门名字
	String new_bumen;//输入新的部门
	/**
	 * Index in jiagoutags of the department last clicked, used by messages 5 and 6 to rename or
	 * remove that tag.
	 */
	int zuzhi_id = 0;
	
	Edit_Bumen_dialog bumen_dialog;
	Add_Bumen_dialog add_dialog;
	/**
	 * fsid returned by the server for a newly added department, read by message 7.
	 */
	int add_fsid;
	
	//管理员（level 7），末项 "+" 打开 ChooseManagerActivity
	List<TagModel> managertags = new ArrayList<TagModel>();
	/**
	 * Members whose level equals ForumLevel.MANAGER, parsed by initManagerTags and copied into
	 * managertags by message 8.
	 */
	List<TagModel> managerlist;
	GridView managerGridView;
	JiagouTagsGridapter managerAdapter;
	/**
	 * uid and nickname returned by ChooseManagerActivity, sent by updateManager and shown by
	 * messages 9 and 10.
	 */
	String chosenUid, chosenName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shetuan_basic_install);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		fid = intent.getStringExtra("fid");
		icon = intent.getStringExtra("icon");
		title = intent.getStringExtra("title");
		sid = intent.getStringExtra("sid");
		
		
		// The icon is shown from its server URL first; clicking it opens the photo source dialog.
		shetuan_install_icon = (CircularImage) findViewById(R.id.shetuan_install_icon);
		imageLoader.displayImage(iconstr+icon, shetuan_install_icon, options);
		shetuan_install_icon.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_basic);
		
		shetuan_install_name = (TextView) findViewById(R.id.shetuan_install_name);
		shetuan_install_name.setText(title);
		
		shetuan_install_sort = (TextView) findViewById(R.id.shetuan_install_sort);
		
		inatsll_ratingbar = (RatingBar) findViewById(R.id.inatsll_ratingbar);
		
		basic_install_back = (ImageView) findViewById(R.id.basic_install_detail_back);
		basic_install_back.setOnClickListener(this);
		
		manager_shetuan = (TextView) findViewById(R.id.manager_shetuan);
		install_shetuan_kouhao = (EditText) findViewById(R.id.install_shetuan_kouhao);
		install_shetuan_introduce = (EditText) findViewById(R.id.install_shetuan_introduce);
		
		shetuan_install_button = (Button) findViewById(R.id.shetuan_install_button);
		shetuan_install_button.setOnClickListener(this);
		
		
		jiagouGridView = (GridView) findViewById(R.id.grid_view_jiagou);
		zhiwuGridView = (GridView) findViewById(R.id.grid_view_zhiwu);
		
		//架构部门点击
		jiagouGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any tag but the last opens the edit dialog for that department, and the last one
				// adds; e.g. with tags [A, B, +] the count is 3, so positions 0 and 1 edit A or B
				// and position 2 adds.
				if(position != jiagouAdapter.getCount() - 1){
					zuzhi_id = position;
					bumen_id = Integer.toString(jiagoutags.get(position).getId());
					bumen_before = jiagoutags.get(position).getName();
					// The dialog is rebuilt on every click, and the chosen department's id and old
					// name are stored before it shows, so its buttons act on that department.
					bumen_dialog = new Edit_Bumen_dialog(ShetuanBasicInstallActivity.this, R.style.MyDialogStyle,new Edit_Bumen_dialog.DialogListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.jiagou_delete_button:
								deletestructure();
								bumen_dialog.dismiss();
								break;
							case R.id.jiagou_sure_button:
								bumen_after = bumen_dialog.getbumen();
								// A new name is accepted only if it is non-empty and not used by
								// another real department; otherwise a toast appears and the
								// dialog stays open.
								if(bumen_after.equals("")){
									Toast.makeText(getApplicationContext(), "架构不能为空！", 1).show();
								}else if(ishasBumen(bumen_after)){
									updatestructure();
									bumen_dialog.dismiss();
								}else {
									Toast.makeText(getApplicationContext(), "架构名字已经存在！", 1).show();
								}
								
								break;

							default:
								break;
							}
							
						}
					});
					init_bumen_dialog();
				}else if(position == jiagouAdapter.getCount() - 1){
					init_add_bumen_dialog();
					
				}
				
			}
		});
		jiagouAdapter = new JiagouTagsGridapter(ShetuanBasicInstallActivity.this, jiagoutags);
		jiagouGridView.setAdapter(jiagouAdapter);
		// Starts the load chain; positions and group info are requested only after the departments
		// arrive, through messages 1, 2 and 3.
		initJiagouTags();//初始化架构数据
		
		zhiwuAdapter = new ZhiwuTagsGridapter(ShetuanBasicInstallActivity.this, zhiwutags);
		zhiwuGridView.setAdapter(zhiwuAdapter);
		
		managerGridView = (GridView) findViewById(R.id.grid_view_manager);
		managerAdapter = new JiagouTagsGridapter(ShetuanBasicInstallActivity.this, managertags);
		managerAdapter.setTemplate("manager");
		managerGridView.setAdapter(managerAdapter);
		managerGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the trailing placeholder reacts; tapping an existing manager does nothing.
				if(managertags.get(position).isHackTag()){
					chooseManager(false);
				}
			}
		});
		findViewById(R.id.transfer_group_button).setOnClickListener(this);
		// Runs alongside the department chain and ends in message 8.
		initManagerTags();
		
		file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		imageUri = Uri.fromFile(file);
		
		// Built once and reused for every add; its add button applies the same empty and duplicate
		// checks as renaming.
		add_dialog = new Add_Bumen_dialog(ShetuanBasicInstallActivity.this, R.style.MyDialogStyle,new Add_Bumen_dialog.DialogListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.jiagou_add_button:
					new_bumen = add_dialog.getbumen();
					if(new_bumen.equals("")){
						Toast.makeText(getApplicationContext(), "架构名字不能为空！", 1).show();
					}else if(ishasBumen(new_bumen)){
						addsstructure();//通知后台更新视图，更新数据库
						add_dialog.dismiss();
					}else {
						Toast.makeText(getApplicationContext(), "架构名字已经存在！", 1).show();
					}
					break;

				default:
					break;
				}
			}
		});
		
		// Offers picking from the gallery (request 20, cropped to 320 by 320 during the pick) or
		// taking a photo (request 30, cropped afterwards as request 40); both write to imageUri.
		userphoto_dialog = new Userphoto_dialog(ShetuanBasicInstallActivity.this,R.style.MyDialogStyle,new Userphoto_dialog.DialogListener() {
			
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.image_book:

					Intent intent = new Intent();
					intent.setAction("android.intent.action.PICK");
					intent.setType("image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 320);
					intent.putExtra("outputY", 320);
					intent.putExtra("scale", true); //黑边
					intent.putExtra("return-data", false);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("noFaceDetection", true); //人脸识别
					startActivityForResult(intent, 20);
					userphoto_dialog.dismiss();
					
					break;
				case R.id.paizhao:
					Intent intent_paizhao = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent_paizhao.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent_paizhao, 30);
					userphoto_dialog.dismiss();
				
					break;

				default:
					break;
				}
				
			}
		});
	}
	/**
	 * Posts the new name. On status 1 the returned fsid is kept and message 7 adds the tag; on
	 * "error" the network toast appears; any other status or an unparsable reply leaves the grid
	 * unchanged.
	 */
	private void addsstructure() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> addbumen = new HashMap<String, String>();
				addbumen.put("fid", fid);
				addbumen.put("fsname", new_bumen);
				String addResult = HttpTools.getData(addbumen, "http://test.campus.example/service/v22/appgroupservice.php?action=add_structure");
				
				if(addResult.equals("error")){
					
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					
				}
				else{
					try {
						JSONObject jsonObject = new JSONObject(addResult);
						add_fsid = jsonObject.getInt("fsid");
						int status = jsonObject.getInt("status");
						if(status == 1){
							handler.sendEmptyMessage(7);
						}
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
				
			}
		}).start();
	}
	/**
	 * Returns true when the name is free: it compares against every tag except the last one, the
	 * placeholder, and returns false on the first exact match. Example: with tags [A, B, +], the
	 * name "B" gives false and "C" gives true.
	 */
	private Boolean ishasBumen(String new_bumen) {
		for(int i = 0;i < jiagoutags.size() - 1;i++){
			if(jiagoutags.get(i).getName().equals(new_bumen)){
				return false;
			}
		}
		return true;
	}
	/**
	 * Sends the stored fsid with the new name; message 5 then renames the tag at zuzhi_id.
	 */
	private void updatestructure() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> structure= new HashMap<String, String>();
				structure.put("fsid", bumen_id);
				structure.put("fsname", bumen_after);
				String structureResult = HttpTools.getData(structure, "http://test.campus.example/service/v22/appgroupservice.php?action=update_structure");
				if(structureResult.equals("error")){
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}else {
					try {
						JSONObject jsonObject = new JSONObject(structureResult);
						int status = jsonObject.getInt("status");
						if(status == 1){
							handler.sendEmptyMessage(5);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		}).start();
	}
	/**
	 * Sends both the fsid and the old name; message 6 removes the tag at zuzhi_id only after the
	 * server reports status 1.
	 */
	private void deletestructure() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> deletebumen = new HashMap<String, String>();
				deletebumen.put("fsid", bumen_id);
				deletebumen.put("fsname", bumen_before);
				String deleteResult = HttpTools.getData(deletebumen, "http://test.campus.example/service/v22/appgroupservice.php?action=delete_structure");
				if(deleteResult.equals("error")){
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}else {
					try {
						JSONObject jsonObject = new JSONObject(deleteResult);
						int status = jsonObject.getInt("status");
						if(status == 1){
							handler.sendEmptyMessage(6);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		}).start();
	}
	/**
	 * Routes clicks from the views this activity registered itself on; the transfer button opens
	 * the chooser in transfer mode.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.basic_install_detail_back:
			finish();
			break;
		case R.id.shetuan_install_icon:
			init_dialog();
			break;
		case R.id.shetuan_install_button:
			update_kh_des();
			break;
		case R.id.transfer_group_button:
			chooseManager(true);
			break;

		default:
			break;
		}
	}

	/**
	 * The slogan and introduction are read when the thread runs and sent together; status 1 posts
	 * message 4, which toasts the server's message.
	 */
	private void update_kh_des() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String kh = install_shetuan_kouhao.getText().toString();
				String desc = install_shetuan_introduce.getText().toString();
				Map<String, String> kouhao_desc = new HashMap<String, String>();
				kouhao_desc.put("fid", fid);
				kouhao_desc.put("kouhao", kh);
				kouhao_desc.put("description", desc);
				String update_Result = HttpTools.getData(kouhao_desc, "http://test.campus.example/service/v22/appgroupservice.php?action=update_kouhao_and_des");
				if(update_Result.equals("error")){
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}else {
					try {
						JSONObject jsonObject = new JSONObject(update_Result);
						status = jsonObject.getString("status");
						message = jsonObject.getString("message");
						// status is kept as a string field, so it is parsed here; only a value of
						// 1 shows the message.
						if(Integer.parseInt(status) == 1){
							handler.sendEmptyMessage(4);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		}).start();
	}
	/**
	 * Sizes the dialog to its content, removes the decor padding and centers it before showing;
	 * the add and photo dialogs use the same steps.
	 */
	private void init_bumen_dialog(){
		
		Window dialogWindow = bumen_dialog.getWindow();
		LayoutParams lp = bumen_dialog.getWindow().getAttributes();

		dialogWindow.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0); // 消除边距
		dialogWindow.setGravity(Gravity.CENTER);
		bumen_dialog.getWindow().setAttributes(lp);
		bumen_dialog.setCanceledOnTouchOutside(true);
		bumen_dialog.show();
	}
	private void init_add_bumen_dialog() {
		Window dialogWindow = add_dialog.getWindow();
		LayoutParams lp = add_dialog.getWindow().getAttributes();

		dialogWindow.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0); // 消除边距
		dialogWindow.setGravity(Gravity.CENTER);
		add_dialog.getWindow().setAttributes(lp);
		add_dialog.setCanceledOnTouchOutside(true);
		add_dialog.show();
	}

	private void init_dialog() {
		Window dialogWindow = userphoto_dialog.getWindow();
		LayoutParams lp = userphoto_dialog.getWindow().getAttributes();

		dialogWindow.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0); // 消除边距
		dialogWindow.setGravity(Gravity.CENTER);
		userphoto_dialog.getWindow().setAttributes(lp);
		userphoto_dialog.setCanceledOnTouchOutside(true);
		userphoto_dialog.show();
		
	}
	/**
	 * Fetches the department list. Message 1 is posted in finally, so even a malformed reply
	 * continues the chain with whatever departments parsed before the error.
	 */
	private void initJiagouTags() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> kuangjia = new HashMap<String, String>();
				kuangjia.put("fid", fid);
				String kuangjiaResult = HttpTools.getData(kuangjia, "http://test.campus.example/service/v22/appgroupservice.php?action=get_structure");
				if(kuangjiaResult.equals("error")){
					
					handler.sendEmptyMessage(HandlerConstants.ERROR);
					
				}else {
					
					// Replaced rather than cleared, so message 1 reads the list built by this
					// request.
					zuzhi = new ArrayList<ZuzhiKuangjia>();
					try {
						JSONArray jsonArray = new JSONArray(kuangjiaResult);
						for(int i = 0;i < jsonArray.length();i++){
							JSONObject json = jsonArray.getJSONObject(i);
							ZuzhiKuangjia jiagou = new ZuzhiKuangjia();
							jiagou.setFsid(Integer.parseInt(json.getString("fsid")));
							jiagou.setFsname(json.getString("fsname"));
							zuzhi.add(jiagou);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						// 无论解析是否成功都刷新架构标签
						handler.sendEmptyMessage(1);
					}
				}
			
			}

		}).start();
	}
	/**
	 * Fetches positions; message 2 is posted whether parsing succeeds or fails, so the group info
	 * request still follows.
	 */
	private void initZhiwuTags(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> zhiwu = new HashMap<String, String>();
				zhiwu.put("fid", fid);
				String zhiwuResult = HttpTools.getData(zhiwu, "http://test.campus.example/service/v22/appgroupservice.php?action=get_positions");
				if(zhiwuResult.equals("error")){
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}else {
					zhiwulist = new ArrayList<Zhiwu>();
					try {
						JSONArray jsonArray = new JSONArray(zhiwuResult);
						for(int i = 0;i<jsonArray.length();i++){
							JSONObject json = jsonArray.getJSONObject(i);
							Zhiwu zw = new Zhiwu();
							zw.setFpid(json.getString("fpid"));
							zw.setFpname(json.getString("fpname"));
							zhiwulist.add(zw);
						}
						handler.sendEmptyMessage(2);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
					
				}
				
			}
		}).start();
	}
	// 设置管理员 / 转让社团：已是管理员的成员（含会长）不能再选，转让时只排除会长本人
	private void chooseManager(boolean isTransfer) {
		// Builds the comma-separated uids the chooser receives: the founder first and, when not
		// transferring, each current manager. Example: founderuid "12" with managers 34 and 56
		// gives "12,34,56" for adding and just "12" for a transfer.
		StringBuffer uids = new StringBuffer();
		if(founderuid != null){
			uids.append(founderuid);
		}
		if(!isTransfer){
			for(TagModel tag : managertags){
				if(!tag.isHackTag()){
					uids.append(",").append(tag.getId());
				}
			}
		}
		Intent intent = new Intent(this, ChooseManagerActivity.class);
		intent.putExtra("fid", fid);
		intent.putExtra("uids", uids.toString());
		intent.putExtra("isTransfer", isTransfer);
		// The chooser's reply arrives in onActivityResult under request 50, with result code 1 for
		// a new manager and 2 for a transfer.
		startActivityForResult(intent, 50);
	}
	/**
	 * Loads all verified members and keeps only the managers. Any reply other than "error" ends in
	 * message 8, even when parsing fails partway, so the grid is always rebuilt.
	 */
	private void initManagerTags() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> members = new HashMap<String, String>();
				members.put("fid", fid);
				String membersResult = HttpTools.getData(members, "http://test.campus.example/service/v22/appgroupservice.php?action=get_all_verfied_users");
				if(membersResult.equals("error")){
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}else {
					managerlist = new ArrayList<TagModel>();
					try {
						JSONArray jsonArray = new JSONArray(membersResult);
						for(int i = 0;i < jsonArray.length();i++){
							JSONObject json = jsonArray.getJSONObject(i);
							if(json.getString("level").equals(ForumLevel.MANAGER)){
								TagModel managerModel = new TagModel();
								// The uid becomes the tag id, so chooseManager later sends these
								// ids as manager uids.
								managerModel.setId(Integer.parseInt(json.getString("uid")));
								managerModel.setName(json.getString("username"));
								managerModel.setHackTag(false);
								managerlist.add(managerModel);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						handler.sendEmptyMessage(8);
					}
				}
			}
		}).start();
	}
	// set_manager：成员设为管理员；transfer_creater：会长转给成员（ouid 为当前会长）
	private void updateManager(final String action) {
		// Sends chosenUid under the given action, which is appended to the service URL; a transfer
		// also sends the current user's uid as ouid. Status 1 posts message 9 or 10, and any other
		// status posts message 4 to show the server's message.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> manager = new HashMap<String, String>();
				manager.put("fid", fid);
				manager.put("uid", chosenUid);
				if(action.equals("transfer_creater")){
					manager.put("ouid", uid);
				}
				String managerResult = HttpTools.getData(manager, "http://test.campus.example/service/v22/appgroupservice.php?action=" + action);
				if(managerResult.equals("error")){
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}else {
					try {
						JSONObject jsonObject = new JSONObject(managerResult);
						message = jsonObject.getString("message");
						if(jsonObject.getInt("status") == 1){
							handler.sendEmptyMessage(action.equals("set_manager") ? 9 : 10);
						}else {
							handler.sendEmptyMessage(4);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * Fetches group details into fields. Message 3 fills the views; a malformed reply posts the
	 * error message so the progress bar still hides.
	 */
	private void initshetuandetail() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> shetuandetail = new HashMap<String, String>();
				shetuandetail.put("uid", uid);
				shetuandetail.put("fid", fid);
				String shetuande = HttpTools.getData(shetuandetail, "http://test.campus.example/service/v22/appgroupservice.php?action=getgroupinfo");
				if(shetuande.equals("error")){
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}else {
					try {
						JSONObject jsonObject = new JSONObject(shetuande);
						kouhao = jsonObject.getString("kouhao");
						founderuid = jsonObject.getString("founderuid");
						foundername = jsonObject.getString("foundername");
						description = jsonObject.getString("description");
						sid = jsonObject.getString("sid");
						sdid = jsonObject.getString("sdid");
						unshurank = jsonObject.getString("unshurank");
						handler.sendEmptyMessage(3);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HandlerConstants.ERROR);
					}
					
				}
			}
		}).start();
		
	}
	/**
	 * Created with the activity on the main thread, so every branch runs there and can touch
	 * views; worker threads only set fields and post numbers.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Message 1 starts the position request and turns departments into tags, then appends
			// the placeholder so it is the last item.
			if(msg.what == 1){
				initZhiwuTags();//初始化职位的tag
				for(int i = 0;i < zuzhi.size();i++){
					TagModel zhiwuModel = new TagModel();
					zhiwuModel.setId(zuzhi.get(i).getFsid());
					zhiwuModel.setName(zuzhi.get(i).getFsname());
					zhiwuModel.setHackTag(false);
					jiagoutags.add(zhiwuModel);
				}
				TagModel hackModel = new TagModel();
				hackModel.setHackTag(true);
				hackModel.setName("");
				jiagoutags.add(hackModel);
				jiagouAdapter.notifyDataSetChanged();
			}else if(msg.what == 2){
				initshetuandetail();//初始化数据
				//更新职位的tag标签
				for(int i = 0;i < zhiwulist.size();i++){
					TagModel jiagouModel = new TagModel();
					jiagouModel.setId(Integer.parseInt(zhiwulist.get(i).getFpid()));
					jiagouModel.setName(zhiwulist.get(i).getFpname());
					jiagouModel.setHackTag(false);
					zhiwutags.add(jiagouModel);
					zhiwuAdapter.notifyDataSetChanged();
				}
			}else if(msg.what == 3){
				mProgressBar.setVisibility(View.GONE);
				manager_shetuan.setText(foundername);
				install_shetuan_kouhao.setText(kouhao);
				install_shetuan_introduce.setText(description);
				// A nonzero sid with a zero sdid is school level, both nonzero is college level,
				// and a zero sid falls to the national branch. Example: sid "5" with sdid "0"
				// shows 校级组织.
				if(!sid.equals("0") && sdid.equals("0")){
					shetuan_install_sort.setText("校级组织");
				}else if(!sid.equals("0") && !sdid.equals("0")){
					shetuan_install_sort.setText("院级组织");
				}else {
					shetuan_install_sort.setText("全国组织");
				}
				// unshurank is parsed as a float; e.g. "3.5" gives three and a half stars.
				inatsll_ratingbar.setRating(Float.parseFloat(unshurank));
			}else if(msg.what == 4){
				Toast.makeText(ShetuanBasicInstallActivity.this, message, 1).show();
			}else if(msg.what == 5){
				// Renames in place at the clicked index, so the tag order is unchanged.
				jiagoutags.get(zuzhi_id).setName(bumen_after);
				jiagouAdapter.notifyDataSetChanged();
				Toast.makeText(ShetuanBasicInstallActivity.this, "部门修改成功！", 1).show();
			}else if(msg.what == 6){
				jiagouAdapter.removeTag(zuzhi_id);
				jiagouAdapter.notifyDataSetChanged();
				Toast.makeText(ShetuanBasicInstallActivity.this, "部门删除成功！", 1).show();
			}else if(msg.what == 7){
				// The placeholder is removed first, and the new department is then passed to
				// addNewTag followed by a fresh placeholder, so the add tag comes after the new
				// one.
				jiagouAdapter.removeTag(jiagouAdapter.getCount()-1);
				List<TagModel> models = new ArrayList<TagModel>();
				TagModel addedModel = new TagModel();
				addedModel.setHackTag(false);
				addedModel.setId(add_fsid);
				addedModel.setName(new_bumen);
				models.add(addedModel);
				TagModel hackModel = new TagModel();
				hackModel.setHackTag(true);
				hackModel.setName("");
				models.add(hackModel);
				jiagouAdapter.addNewTag(models);
				jiagouAdapter.notifyDataSetChanged();
			}else if(msg.what == 8){
				// Rebuilds from managerlist each time, so reloading after a transfer replaces the
				// managers rather than duplicating them.
				managertags.clear();
				managertags.addAll(managerlist);
				TagModel hackModel = new TagModel();
				hackModel.setHackTag(true);
				hackModel.setName("");
				managertags.add(hackModel);
				managerAdapter.notifyDataSetChanged();
			}else if(msg.what == 9){
				TagModel addedModel = new TagModel();
				addedModel.setHackTag(false);
				addedModel.setId(Integer.parseInt(chosenUid));
				addedModel.setName(chosenName);
				// Inserts at size - 1, just before the placeholder; e.g. [X, +] becomes [X, Y, +].
				managertags.add(managertags.size() - 1, addedModel);
				managerAdapter.notifyDataSetChanged();
				Toast.makeText(ShetuanBasicInstallActivity.this, message, 1).show();
			}else if(msg.what == 10){
				// A transfer changes the founder, so the founder field, the name label and the
				// manager grid are all refreshed.
				founderuid = chosenUid;
				manager_shetuan.setText(chosenName);
				Toast.makeText(ShetuanBasicInstallActivity.this, message, 1).show();
				initManagerTags();
			}else if(msg.what == 888){
				// Runs only after a successful upload: the icon URL is loaded synchronously, then
				// removed from the memory and disk caches, keyed by the same URL used to display
				// it.
				imageLoader.loadImageSync(iconstr+icon);
				MemoryCacheUtils.removeFromCache(iconstr+icon, imageLoader.getMemoryCache());
				DiskCacheUtils.removeFromCache(iconstr+icon, imageLoader.getDiskCache());
			}else if(msg.what == HandlerConstants.ERROR){
				// Any failed request hides the progress bar and shows one network toast; the load
				// chain stops at the step that failed.
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(ShetuanBasicInstallActivity.this, "您的网络出现异常，请检查！", 1).show();
			}
			super.handleMessage(msg);
		}
		
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 20 && resultCode == RESULT_OK) {
			if (imageUri != null) {
				Bitmap bm;
				try {
					InputStream is = getContentResolver().openInputStream(
							imageUri);
					// The bitmap is shown at once, then the same file is encoded and uploaded; any
					// failure is only printed.
					bm = BitmapFactory.decodeStream(is);
					is.close();
					shetuan_install_icon.setImageBitmap(bm);
					encodeBase64File(file.toString());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 30 && resultCode == RESULT_OK) {
			// The crop reads and writes the same imageUri, so request 40 finds its result where
			// the photo was.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 320);
			intent.putExtra("outputY", 320);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, 40);
		} else if (requestCode == 40 && resultCode == RESULT_OK) {
			Bitmap bm;
			if (imageUri != null) {
				try {
					InputStream is = getContentResolver().openInputStream(
							imageUri);
					bm = BitmapFactory.decodeStream(is);
					is.close();

					shetuan_install_icon.setImageBitmap(bm);
					encodeBase64File(file.toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 50 && data != null) {
			// ChooseManagerActivity：1 = 新管理员，2 = 转让社团
			chosenUid = data.getStringExtra("uid");
			chosenName = data.getStringExtra("nickname");
			if (resultCode == 1) {
				updateManager("set_manager");
			} else if (resultCode == 2) {
				updateManager("transfer_creater");
			}
		}
	}
	/**
	 * Reads the whole file into a buffer sized by its length and Base64-encodes it with default
	 * flags, which wrap lines. It then starts the upload.
	 */
	public void encodeBase64File(String path) throws Exception {
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		str_image_file = Base64.encodeToString(buffer, Base64.DEFAULT);
		uploadShetuanicon();
	}
	/**
	 * Sends the group id with the encoded image; status 1 posts message 888 to evict the cached
	 * icon.
	 */
	public void uploadShetuanicon(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> shetuanIcon = new HashMap<String, String>();
				shetuanIcon.put("fid", fid);
				shetuanIcon.put("icondata", str_image_file);
				String updateshetuaniconResult = HttpTools.getData(shetuanIcon, "http://test.campus.example/service/v22/appgroupservice.php?action=uploadicon");
				if(updateshetuaniconResult.equals("error")){
					handler.sendEmptyMessage(HandlerConstants.ERROR);
				}else {
					try {
						JSONObject jsonObject = new JSONObject(updateshetuaniconResult);
						int status = jsonObject.getInt("status");
						if(status == 1){
							handler.sendEmptyMessage(888);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		}).start();
	}
}
