/*
 * Screen for composing and submitting a new activity: name, place, start time, head count,
 * organization, introduction, tags, a cover image and up to nine gallery images. onCreate wires
 * the form and starts two worker threads, one loading the selectable tags and one loading the
 * user's organizations. Those threads, and the submit thread, report back only through integer
 * codes posted to handler, which updates views on the main thread. The cover image goes through a
 * camera or album request, then a crop request, and ends as base64 in iconData. Submitting runs
 * checked() first and then createActivity(), whose result code either opens the success screen or
 * re-enables the submit button.
 */
package com.ixmeto.xixiaoqu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.adapter.GalleryAdapter;
import com.ixmeto.xixiaoqu.adapter.TagsAdapter;
import com.ixmeto.xixiaoqu.constants.ForumLevel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.MyGridView;
import com.ixmeto.xixiaoqu.dialog.AddActTag_dialog;
import com.ixmeto.xixiaoqu.dialog.Check_Zuzhi_dialog;
import com.ixmeto.xixiaoqu.dialog.Userphoto_dialog;
import com.ixmeto.xixiaoqu.dialog.CommonChooseDialog;
import com.ixmeto.xixiaoqu.dialog.Renshu_dialog;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.entity.Organization;
import com.ixmeto.xixiaoqu.entity.Tags;
import com.ixmeto.xixiaoqu.huodong.popupwindow.PopupWindow_Huodong_Time;
import com.ixmeto.xixiaoqu.huodong.popupwindow.PopupWindow_Huodong_organization;
import com.ixmeto.xixiaoqu.huodong.popupwindow.PopupWindow_Huodong_peoplenumber;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.RollViewPager;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundActivity extends BaseActivity implements OnClickListener{
	private TextView foundActivity_time, foundActivity_number_people,foundActivity_organization;
	private LinearLayout mViewPagerLay;
	private ArrayList<View> dots;
	private RollViewPager viewPager;
	/**
	 * Holds the single cover bitmap shown by the pager, decoded from the template asset that
	 * activityCID selects.
	 */
	private Bitmap[] imageShetuan;
	private SharedPreferences shared,school_shared;
	/**
	 * Fixed temp.jpg under the app folder in external storage; camera capture and crop both write
	 * to tempUri, which points at this file, and the last step base64-encodes it.
	 */
	private File file;
	private Uri imageUri, tempUri;
	private ImageView found_back, found_top_Right;
	RelativeLayout choose_organization;
	RelativeLayout choose_time;
	RelativeLayout choose_renshu;
	/**
	 * Rebuilt on every tap in onClick; their click listeners read the chosen values back through
	 * these fields.
	 */
	PopupWindow_Huodong_Time  huodongTimeView;
	PopupWindow_Huodong_peoplenumber huodongPersonNumView;
	PopupWindow_Huodong_organization huodongOrganization;
	
	/**
	 * Template category from the launching intent; initimageData parses it as a 1-based index into
	 * its asset list, and createActivity sends it unchanged as cid.
	 */
	private String activityCID;
	private EditText foundActivity_name, foundActivity_place, foundActivity_introduce;
	private TextView text_name, text_place;
	/**
	 * Base64 of the cropped cover image; stays null until a crop completes, and createActivity
	 * sends icondata only when it is non-null.
	 */
	String iconData;
	/**
	 * uid and sid come from shared preferences, with sid read from the "scid" key, but in mode "1"
	 * sid is replaced by the launching intent's value. tagid only feeds handler message 3.
	 */
	String uid, sid, tagid;
	String renshu;
	
	String newTag;
	private String title, orgizationName;
	/**
	 * Launch mode from the intent. In mode "1" the caller fixes the group, passing fid, title, sid
	 * and groupName, and the organization row is disabled; checked() requires an organization only
	 * in mode "0". The value is compared with equals directly, so the extra has to be present.
	 */
	private String createActivitytag;
	private String scid;
	/**
	 * Group id sent with the activity; zero means none, and createActivity then leaves out the fid
	 * parameter. It is set from the intent in mode "1" or from the organization popup.
	 */
	private int fid;
	String found_result;
	private String currentTemplateName;
	/**
	 * Built once in onCreate, except confirmChooseDialog, which is rebuilt on each back-arrow tap.
	 */
	Renshu_dialog renshu_dialog;
	Check_Zuzhi_dialog zuzhi_dialog;
	Userphoto_dialog imageSelectDialog;
	CommonChooseDialog confirmChooseDialog;
	AddActTag_dialog tag_dialog;
	MyGridView addGalleryView, creat_alltags;
	GalleryAdapter galleryAdapter;
	private ProgressBar progressBar;

	TagsAdapter alltagadapter;
	String deleteTagId;
	String organization_info;
	private String createdAid;
	/**
	 * Static, so it is shared by every instance of this screen; organization_info() replaces it
	 * with a fresh list on each load.
	 */
	public static ArrayList<Organization> listorg;
	private String groupName;
	/**
	 * Index of the last clicked tag cell; handler message 7 removes the tag at this index.
	 */
	int tagPosition;
	/**
	 * Paths returned by the multi-image picker; passed back in as its preselected list so that a
	 * reopened picker shows the earlier choices.
	 */
	private ArrayList<String> mSelectPath;
	/**
	 * Ids of server tags the user has toggled on; joined with ", " into the tagids parameter, so
	 * ["4", "9"] becomes "4, 9".
	 */
	List<String> tagIds = new ArrayList<String>();
	/**
	 * Names of tags the user typed in; they have no id and are sent joined as addedTagNames. The
	 * add dialog refuses a seventh name.
	 */
	private List<String> addedTagNames = new ArrayList<String>();
	/**
	 * Model of the gallery grid. It always ends with one entry flagged with setIsHack(true), which
	 * the grid shows as the add cell; code that appends images removes that entry first and
	 * appends a new one last.
	 */
	List<GalleryImageEntity> galleries = new ArrayList<GalleryImageEntity>();
	/**
	 * Tags added through handler message 3; ishastag checks names against this list.
	 */
	List<Tags> creathdtags = new ArrayList<Tags>();
	/**
	 * Model of the tag grid: server tags, then user-typed tags, then one hack tag that serves as
	 * the add cell.
	 */
	List<Tags> alltags = new ArrayList<Tags>();
	List<String> tag = new ArrayList<String>();
	/**
	 * Images the user picked, in pick order, with no hack entry; this is the list that is encoded
	 * and uploaded, and the one checked against the nine-image limit.
	 */
	private List<GalleryImageEntity> addedGalleries = new ArrayList<GalleryImageEntity>();
	/**
	 * Scratch list for one picker result: the images not added before, plus a trailing hack entry,
	 * handed to the adapter in a single call.
	 */
	private List<GalleryImageEntity> addedTempGalleries = new ArrayList<GalleryImageEntity>();

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_found);
	        Intent getstyle_cid = getIntent();
	        // The cid extra selects the cover template and is also sent with the new activity.
	        activityCID = getstyle_cid.getStringExtra("cid");
	        progressBar = (ProgressBar) findViewById(R.id.progressBar);
	       
	        // Both values are null when the keys are missing from the preferences.
	        shared = getSharedPreferences("shared", MODE_PRIVATE);
	        uid = shared.getString("uid", null);
	        sid = shared.getString("scid", null);
	       
	        found_back = (ImageView) findViewById(R.id.found_top_head_back);
	        found_top_Right = (ImageView) findViewById(R.id.found_top_right);
	        mViewPagerLay = (LinearLayout) findViewById(R.id.viewpager);
	        
	        foundActivity_name = (EditText) findViewById(R.id.edittext_name);
	        text_name = (TextView) findViewById(R.id.text_name);
	        // The label starts as a prompt and switches to a short caption on the first edit,
	        // because beforeTextChanged fires before any change lands; the place field below works
	        // the same way.
	        text_name.setText("请填写活动名称");
	        foundActivity_name.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	                text_name.setText("名称");
	            }

	            @Override
	            public void afterTextChanged(Editable s) {
	            }
	        });
	        
	        foundActivity_place = (EditText) findViewById(R.id.found_place);
	        text_place = (TextView) findViewById(R.id.text_place);
	        text_place.setText("请填写地点");
	        foundActivity_place.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	                text_place.setText("地点");
	            }

	            @Override
	            public void afterTextChanged(Editable s) {
	            }
	        });
	        
	        
	        foundActivity_introduce = (EditText) findViewById(R.id.found_introduce);
	        foundActivity_number_people = (TextView) findViewById(R.id.people_text);
	        foundActivity_organization = (TextView) findViewById(R.id.organization_text);
	        foundActivity_time = (TextView) findViewById(R.id.edittext_time);
	        // Must run after mViewPagerLay is found, since initimageData adds the pager to it. An
	        // IOException can reach here only from closing the asset streams.
	        try {
				initimageData();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        // Both loads run on their own threads and can finish in either order; their results
	        // arrive as handler messages 11 and 2.
	        organization_info();
	        getHuodongTag();
	        
	        // The temp file is created up front so that tempUri names an existing file before
	        // camera or crop is asked to write to it. Creation errors are printed and setup
	        // continues.
	        File appDir = new File(Environment.getExternalStorageDirectory(), "xixiaoqu");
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
	        
	        found_back.setOnClickListener(this);
	        found_top_Right.setOnClickListener(this);
	        // found_top_Right doubles as the submit button; its clickable flag is what blocks a
	        // second submit while one is in flight.
	        found_top_Right.setClickable(true);
	        
	        choose_organization = (RelativeLayout)this.findViewById(R.id.choose_organization);
			choose_time = (RelativeLayout)this.findViewById(R.id.choose_time);
			choose_renshu = (RelativeLayout)this.findViewById(R.id.choose_renshu);
			
			choose_renshu.setOnClickListener(this);
	        choose_organization.setOnClickListener(this);
			choose_time.setOnClickListener(this);
			
			createActivitytag = getstyle_cid.getStringExtra("creat_act_tag");
	        // In mode "1" the intent fixes the group: it overrides sid and fid, shows groupName
	        // and disables the organization row. parseInt throws if the fid extra is missing or
	        // not numeric.
	        if (createActivitytag.equals("1")){
	            title = getstyle_cid.getStringExtra("title");
	            sid = getstyle_cid.getStringExtra("sid");
	            fid = Integer.parseInt(getstyle_cid.getStringExtra("fid"));
	            groupName = getstyle_cid.getStringExtra("groupName");
	            foundActivity_organization.setText(groupName);
	            choose_organization.setClickable(false);
	        }
	        
	        // Custom head-count dialog, opened from the head-count popup's custom choice. An empty
	        // entry is refused with a toast and leaves the dialog open.
	        renshu_dialog = new Renshu_dialog(this, R.style.MyDialogStyle, new Renshu_dialog.DialogListener() {
	            @Override
	            public void onClick(View v) {
	                switch (v.getId()) {
	                    case R.id.renshu_button:
	                        renshu = renshu_dialog.getrenshu();
	                        if (renshu.equals("")) {
	                            Toast.makeText(getApplicationContext(), "人数不能为0！", Toast.LENGTH_LONG).show();
	                        } else {
	                            foundActivity_number_people.setText(renshu);
	                            renshu_dialog.dismiss();
	                        }
	                        break;
	                }
	            }
	        });
	        
	        // Shown when the organization list comes back empty; its confirm button closes this
	        // screen.
	        zuzhi_dialog = new Check_Zuzhi_dialog(this, R.style.MyDialogStyle, new Check_Zuzhi_dialog.DialogListener() {
	            @Override
	            public void onClick(View v) {
	                switch (v.getId()) {
	                    case R.id.sure_button:
	                        finish();
	                        zuzhi_dialog.dismiss();
	                        break;
	                }
	            }
	        });
	        
	        // Cover image source dialog. The camera branch writes to tempUri and returns under
	        // code 20. The album branch returns under code 30, using ACTION_GET_CONTENT below API
	        // 19 and ACTION_OPEN_DOCUMENT from API 19 on. Both later go through the crop step,
	        // code 40.
	        imageSelectDialog = new Userphoto_dialog(this, R.style.MyDialogStyle, new Userphoto_dialog.DialogListener() {
	            @Override
	            public void onClick(View v) {
	                switch (v.getId()) {
	                    case R.id.paizhao:
	                    	imageSelectDialog.dismiss();
	                        Intent intent_paizhao = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                        intent_paizhao.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
	                        startActivityForResult(intent_paizhao, 20);
	                        break;
	                    case R.id.image_book:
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
	                        imageSelectDialog.dismiss();
	                        break;
	                    default:
	                        break;
	                }
	            }
	        });
	        
	        addGalleryView = (MyGridView) findViewById(R.id.gallery_view);

	        // Seeds the grid with only the add cell, so an empty gallery still shows one tappable
	        // cell.
	        GalleryImageEntity hackGallery = new GalleryImageEntity();
	        hackGallery.setIsHack(true);
	        galleries.add(hackGallery);

	        galleryAdapter = new GalleryAdapter(this, galleries, new GalleryAdapter.DeleteListener() {
	            @Override
	            public void delete(String imagePath) {
	                // Removes the first entry with a matching path from each list; breaking right
	                // after remove keeps the for-each from continuing over the changed list.
	                for (GalleryImageEntity entity : galleries) {
	                    if (imagePath.equals(entity.getPath())) {
	                        galleries.remove(entity);
	                        galleryAdapter.notifyDataSetChanged();
	                        break;
	                    }
	                }
	                for (GalleryImageEntity entity : addedGalleries) {
	                    if (imagePath.equals(entity.getPath())) {
	                        addedGalleries.remove(entity);
	                        break;
	                    }
	                }
	            }
	        });
	        addGalleryView.setAdapter(galleryAdapter);
	        addGalleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                // Only the last cell, the add cell, opens the picker; taps on image cells do
	                // nothing here. The picker allows multiple selection up to nine with a camera
	                // option and returns under code 200.
	                if (position == galleries.size() - 1) {

	                    Intent intent = new Intent(FoundActivity.this, MultiImageSelectorActivity.class);
	                    boolean showCamera = true;

	                    int maxNum = 9;
	                    int mode = MultiImageSelectorActivity.MODE_MULTI;

	                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
	                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);
	                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mode);
	                    if (mSelectPath != null && mSelectPath.size() > 0) {
	                        intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
	                    }
	                    startActivityForResult(intent, 200);
	                }
	            }
	        });
	        // Long-pressing a grid cell opens the gallery_action menu, which onContextItemSelected
	        // handles.
	        registerForContextMenu(addGalleryView);
	        
	        creat_alltags = (MyGridView) findViewById(R.id.grid_creathuodong_alltag);
	        alltagadapter = new TagsAdapter(this, alltags);
	        creat_alltags.setAdapter(alltagadapter);
	        creat_alltags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                tagPosition = position;
	                // The last cell is the add cell and opens tag_dialog. For the other cells, a
	                // null tagid marks a tag the user typed in; tapping it while selected drops
	                // its name and removes it from the grid. A server tag toggles: if its id is in
	                // tagIds it is deselected and the id removed, otherwise it is selected and the
	                // id added, and the cell background is swapped to match.
	                if (position != alltagadapter.getCount() - 1) {
	                    if (alltags.get(position).getTagid() == null) {
	                        if (alltags.get(position).isSelected()) {
	                            addedTagNames.remove(alltags.get(position).getTagname());
	                            alltagadapter.removeTag(tagPosition);
	                            alltagadapter.notifyDataSetChanged();
	                        }
	                    } else if (!tagIds.isEmpty() && tagIds.contains(alltags.get(position).getTagid())) {
	                        alltags.get(position).setSelected(false);
	                        tagIds.remove(alltags.get(position).getTagid());
	                        view.setBackground(getResources().getDrawable(R.drawable.unselected_tag_style));
	                    } else {
	                        alltags.get(position).setSelected(true);
	                        tagIds.add(alltags.get(position).getTagid());
	                        view.setBackground(getResources().getDrawable(R.drawable.button_after_style));
	                    }
	                } else {
	                    displayDialog(tag_dialog);
	                }
	            }
	        });
	        // Checks run in order: empty name, then a name already in alltags, then the six-name
	        // cap on typed tags. Only when all pass does add_tag run and the dialog close, so a
	        // refused name leaves the dialog open for editing.
	        tag_dialog = new AddActTag_dialog(this, R.style.MyDialogStyle, new AddActTag_dialog.DialogListener() {
	            @Override
	            public void onClick(View v) {
	                switch (v.getId()) {
	                    case R.id.tag_add_button:
	                        newTag = tag_dialog.gettagname();
	                        if (newTag.equals("")) {
	                            Toast.makeText(getApplicationContext(), "标签名字不能为空！", Toast.LENGTH_LONG).show();
	                        } else if (!ishasnewtag(newTag)) {
	                            Toast.makeText(getApplicationContext(), "标签名字已经存在！", Toast.LENGTH_LONG).show();
	                        } else if (addedTagNames.size() >= 6) {
								Toast.makeText(getApplicationContext(), "您最多选择六个标签！",Toast.LENGTH_LONG).show();
							} else {
	                            add_tag();
	                            tag_dialog.dismiss();
	                        }
	                        break;
	                }
	            }
	        });
	    }
	
	/**
	 * Builds the cover pager. activityCID is a 1-based index into image_name, so cid "3" opens
	 * template_party.png at index 2. A cid that is not a number or lies outside 1 to 10 throws
	 * inside the try, is printed, and leaves bitmap null.
	 */
	private void initimageData() throws IOException {
		String[] image_name = { "template_group.png", "template_class.png","template_party.png", "template_play.png", "template_friendship.png",
				"template_match.png", "template_charity.png", "template_lecture.png","template_exhibition.png", "template_sports.png" };
		Bitmap bitmap = null;
		AssetManager mg = getAssets();
		 InputStream is = null;
		 InputStream ins = null;
		try {
			is = mg.open(image_name[Integer.parseInt(activityCID) - 1]
					.toString());
			ins = mg.open("act_creat_addtemplate_btn.png");
			bitmap=BitmapFactory.decodeStream(is);
			BitmapFactory.decodeStream(ins);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Streams are closed in finally so that an asset which opened is released even when
			// decoding fails; a failing close propagates to onCreate.
			if (is != null) {
				is.close();
			}
			if (ins != null) {
				ins.close();
			}  
		}
		// The pager gets a one-element bitmap array, along with the two dot views and the focused
		// and normal dot drawables.
		imageShetuan = new Bitmap[]{bitmap}; 
		dots = new ArrayList<View>();
		dots.add(findViewById(R.id.dot_0));
		dots.add(findViewById(R.id.dot_1));

		viewPager = new RollViewPager(this, dots, R.drawable.dot_focus,
				R.drawable.dot_normal,
				new RollViewPager.OnPagerClickCallback() {

					@Override
					public void onPagerClick(int position) {
						// The pager has only page 0, so a tap on the cover opens the image source
						// dialog.
						if (position == 0) {
							displayDialog(imageSelectDialog);
						}
					}
				});
		viewPager.setResImageIds(imageShetuan);
		viewPager.startRoll();
		mViewPagerLay.addView(viewPager);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.gallery_action, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.delete_the_image) {
			// Position is the long-pressed cell. The last cell is the add cell and is never
			// deleted. The image is removed through the adapter and then from addedGalleries by
			// path, so it is no longer uploaded.
			int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
			if (position != galleryAdapter.getCount() - 1) {
				GalleryImageEntity selectedImage = (GalleryImageEntity) galleryAdapter.getItem(((AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo()).position);
				galleryAdapter.removeImage(position);
				galleryAdapter.notifyDataSetChanged();
				for (GalleryImageEntity image : addedGalleries) {
					if (image.getPath().equals(selectedImage.getPath())) {
						addedGalleries.remove(image);
						break;
					}
				}
			}
		} else if (item.getItemId() == R.id.cancel_the_delete) {
			// Cancel consumes the item and changes nothing.
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

    /**
     * Replaces the bitmap of whichever pager page is showing; with a single page, that is the
     * cover.
     */
    private void changeBackGround(Bitmap bitmap) {
        viewPager.getCurrentImageView().setImageBitmap(bitmap);
    }

    /** Shows the tags whose ids tagIds holds (an edited activity's own tags) as chosen. */
    void showChosenTags() {
        // Only marks tags; it never clears a selection, so tags selected earlier stay selected.
        for (Tags t : alltags)
            if (tagIds.contains(t.getTagid()))
                t.setSelected(true);
        alltagadapter.notifyDataSetChanged();
    }

    /**
     * Returns true when no tag in creathdtags has this name and false on the first match, so true
     * means the name is free.
     */
    private Boolean ishastag(String tagname) {
        Boolean ishas = true;
        for (int i = 0; i < creathdtags.size(); i++) {
            if (creathdtags.get(i).getTagname().equals(tagname)) {
                ishas = false;
                break;
            }
        }
        return ishas;
    }

    /**
     * Same free-name test over alltags, but the loop stops one short of the end to skip the hack
     * add cell. With [A, B, hack] only A and B are compared. equals is case-sensitive, so names
     * that differ only in case count as different.
     */
    private Boolean ishasnewtag(String tagname) {
        Boolean ishas = true;
        for (int i = 0; i < alltags.size() - 1; i++) {
            if (alltags.get(i).getTagname().equals(tagname)) {
                ishas = false;
                break;
            }
        }
        return ishas;
    }

    /**
     * Exact path match against images already picked; onActivityResult uses it to skip repeats
     * when the picker returns earlier selections again.
     */
    private boolean isAddedGallery(String path) {
        for (GalleryImageEntity entity : addedGalleries) {
            if (path.equals(entity.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the add cell last: removes the current hack tag, then appends the new tag and a fresh
     * hack tag. For [A, hack] and the name "C", the grid becomes [A, C, hack]. The new tag has a
     * null tagid, which the tag click handler reads as user-typed, and it starts selected.
     */
    private void add_tag() {
        addedTagNames.add(newTag);
        alltagadapter.removeTag(alltagadapter.getCount() - 1);
        List<Tags> models = new ArrayList<Tags>();
        Tags addedModel = new Tags();
        addedModel.setHackTag(false);
        addedModel.setTaguid(uid);
        addedModel.setTagid(null);
        addedModel.setTagname(newTag);
        addedModel.setSelected(true);
        models.add(addedModel);

        Tags hackModel = new Tags();
        hackModel.setHackTag(true);
        hackModel.setTagname("");
        models.add(hackModel);

        alltagadapter.addNewTag(models);
        alltagadapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back returns to HuodongStyleActivity, passing the launch mode and, in mode "1", the
        // group fields this screen was given; SINGLE_TOP reuses that screen if it is already on
        // top.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent_to_main = new Intent(this, HuodongStyleActivity.class);
            intent_to_main.putExtra("creat_act_tag", createActivitytag);
            if (createActivitytag.equals("1")) {
                intent_to_main.putExtra("fid", Integer.toString(fid));
                intent_to_main.putExtra("title", title);
                intent_to_main.putExtra("sid", sid);
            }
            intent_to_main.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent_to_main);
            finish();
        }
        // Returns false for every key, back included, after finish() has run.
        return false;
    }

    /**
     * Loads selectable tags on a worker thread using uid and scid. HttpTools.getData signals
     * failure with the string "error", which maps to the network toast. On success, each entry of
     * the tags array becomes a Tags appended to alltags, then message 2 adds the add cell and
     * refreshes the grid. A malformed response is only printed and no message is sent.
     */
    private void getHuodongTag() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, String> huodongtags = new HashMap<String, String>();
                huodongtags.put("uid", uid);
                huodongtags.put("scid", sid);
                String TagResult = HttpTools.getData(huodongtags,
                        "http://api.example/service/v22/appactivityservice.php?action=get_creation_info");
                if (TagResult.equals("error")) {
                    handler.sendEmptyMessage(HandlerConstants.ERROR);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(TagResult);
                        JSONArray jsonArray = jsonObject.getJSONArray("tags");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Tags tags = new Tags();
                            tags.setTaguid(json.getString("uid"));
                            tags.setTagid(json.getString("tagid"));
                            tags.setTagname(json.getString("tagname"));
                            alltags.add(tags);
                        }
                        handler.sendEmptyMessage(2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each picker row first hides the soft keyboard so it does not cover the popup, then
            // shows its popup at the bottom centre of found_hd. A new popup is built on every tap
            // and stored in the field that its click listener reads.
            case R.id.choose_time:
                InputMethodManager imm01 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm01.isActive())
                    imm01.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                huodongTimeView = new PopupWindow_Huodong_Time(FoundActivity.this, HD_TimeOnClick);
                huodongTimeView.showAtLocation((View) findViewById(R.id.found_hd), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.choose_renshu:
                InputMethodManager imm3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm3.isActive())
                    imm3.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                huodongPersonNumView = new PopupWindow_Huodong_peoplenumber(FoundActivity.this, peoplenumberOnClick);
                huodongPersonNumView.showAtLocation((View) findViewById(R.id.found_hd), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.choose_organization:
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm2.isActive())
                    imm2.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                huodongOrganization = new PopupWindow_Huodong_organization(FoundActivity.this, organizationOnClick);
                huodongOrganization.showAtLocation((View) findViewById(R.id.found_hd), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.found_top_head_back:
                // The back arrow asks for confirmation; on confirm it navigates exactly as the
                // hardware back key does in onKeyDown.
                confirmChooseDialog = new CommonChooseDialog(FoundActivity.this, R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.sure_exit:
                                confirmChooseDialog.dismiss();
                                Intent intent = new Intent();
                                intent.setClass(FoundActivity.this, HuodongStyleActivity.class);
                                intent.putExtra("creat_act_tag", createActivitytag);
                                if (createActivitytag.equals("1")) {
                                    intent.putExtra("fid", Integer.toString(fid));
                                    intent.putExtra("title", title);
                                    intent.putExtra("sid", sid);
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                                break;
                            case R.id.cannel_exit:
                                confirmChooseDialog.dismiss();
                                break;
                        }
                    }
                }, "确定放弃当前编辑内容吗");
                displayDialog(confirmChooseDialog);
                break;
            case R.id.found_top_right:
                // The submit button is disabled before the request starts so repeated taps cannot
                // create duplicates; handler message 999 re-enables it after a failure.
                if (checked()) {
                    found_top_Right.setClickable(false);
                    createActivity();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 校验表单输入，不通过时提示用户
     */
	private boolean checked() {
		// Checks run in a fixed order and only the first failing one shows its toast; true comes
		// back only when all pass. Text fields must be non-empty, but whitespace alone passes.
		if (foundActivity_name.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "活动名不能为空！", Toast.LENGTH_LONG).show();
		} else if (foundActivity_time.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "活动开始时间不能为空！", Toast.LENGTH_LONG).show();
		} else if (foundActivity_place.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "活动地点不能为空！", Toast.LENGTH_LONG).show();
		} else if (foundActivity_number_people.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "活动人数不能为空！", Toast.LENGTH_LONG).show();
			//判断区分谁创建
        } else if (createActivitytag.equals("0") && TextUtils.isEmpty(orgizationName)){
			Toast.makeText(getApplicationContext(), "请选择组织！", Toast.LENGTH_LONG).show();
		} else if (foundActivity_introduce.getText() == null || foundActivity_introduce.getText().toString().isEmpty()) {
			Toast.makeText(getApplicationContext(), "请填写活动介绍！", Toast.LENGTH_LONG).show();
		} else if (addedGalleries.size() > 9) {
			Toast.makeText(getApplicationContext(), "最多上传9张图片！", Toast.LENGTH_LONG).show();
		} else {
            return true;
		}
		return false;
	}

    /**
     * Loads the user's forums on a worker thread. Only entries whose level is member, manager or
     * administrator are kept, and a personal entry carrying sid, without fid set, is appended
     * last. Message 11 follows a successful parse; "error" gives the network toast, and a parse
     * failure is printed and sends nothing.
     */
    public void organization_info(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> Listhuodong = new HashMap<String, String>();
                // listorg is replaced before the request, so readers see an empty list until the
                // loop fills it.
                listorg = new ArrayList<Organization>();
                Listhuodong.put("uid", uid);
                organization_info = HttpTools.getData(Listhuodong,
                        "http://api.example/service/v22/appgroupservice.php?action=get_my_forums");
                if (organization_info.equals("error")) {
                    handler.sendEmptyMessage(HandlerConstants.ERROR);
                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(organization_info);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Organization org = new Organization();
                            JSONObject orgjson = jsonArray.getJSONObject(i);
                            org.setFid(orgjson.getInt("fid"));
                            org.setOrganization_name(orgjson.getString("name"));
                            org.setSid(orgjson.getString("sid"));
                            String level = orgjson.getString("level");
                            if (level.equals(ForumLevel.MEMBER) || level.equals(ForumLevel.MANAGER) || level.equals(ForumLevel.ADMINISTRATOR)) {
                                listorg.add(org);
                            }
                        }
                        Organization org = new Organization();
                        org.setOrganization_name("个人");
                        org.setSid(sid);
                        listorg.add(org);
                        handler.sendEmptyMessage(11);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 200 is the multi-image picker. The trailing add cell is removed, each path not
        // already in addedGalleries becomes an entry in both lists, and a new add cell is appended
        // with them so it stays last. With [a, hack] and the result [a, b], only b is new and the
        // grid becomes [a, b, hack].
        if (requestCode == 200 && resultCode == RESULT_OK) {
            mSelectPath = intent.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            galleryAdapter.removeImage(galleryAdapter.getCount() - 1);
            addedTempGalleries.clear();
            for (String imageFilePath : mSelectPath) {
                if (isAddedGallery(imageFilePath)) {
                    continue;
                }
                GalleryImageEntity item = new GalleryImageEntity();
                item.setPath(imageFilePath);
                addedGalleries.add(item);
                addedTempGalleries.add(item);
            }
            GalleryImageEntity hackGallery = new GalleryImageEntity();
            hackGallery.setIsHack(true);
            addedTempGalleries.add(hackGallery);
            galleryAdapter.addNewImages(addedTempGalleries);
        } else if (requestCode == 20 && resultCode == RESULT_OK) {
            //启动系统的裁剪
            Intent intent2 = new Intent(
                    "com.android.camera.action.CROP");
            // Code 20: the camera photo is already in tempUri, so the crop reads and writes that
            // same file and returns under code 40. With return-data false, the cropped image comes
            // back through the file, not the intent.
            intent2.setDataAndType(tempUri, "image/*");
            intent2.putExtra("crop", "true");
            intent2.putExtra("aspectX", 2);
            intent2.putExtra("aspectY", 1);
            intent2.putExtra("outputX", 320);
            intent2.putExtra("outputY", 320);
            intent2.putExtra("scale", true);
            intent2.putExtra("return-data", false);
            intent2.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            intent2.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
                    .toString());
            intent2.putExtra("noFaceDetection", true);
            startActivityForResult(intent2, 40);
        } else if (requestCode == 30
                && resultCode == RESULT_OK) {
            // Code 30: the picked Uri is resolved to a file path and cropped into tempUri. A null
            // intent or null data ends here with nothing changed.
            if (intent == null)
                return;
            if (intent.getData() != null) {
                Intent intent2 = new Intent(
                        "com.android.camera.action.CROP");
                imageUri = intent.getData();
                String thePath = XixiaoquUtils.getPath(this, imageUri);
                intent2.setDataAndType(
                        Uri.fromFile(new File(thePath)),
                        "image/*");
                intent2.putExtra("crop", "true");
                intent2.putExtra("aspectX", 2);
                intent2.putExtra("aspectY", 1);
                intent2.putExtra("outputX", 320);
                intent2.putExtra("outputY", 320);
                intent2.putExtra("scale", true);
                intent2.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                intent2.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
                        .toString());
                intent2.putExtra("return-data", false);
                intent2.putExtra("noFaceDetection", true);
                startActivityForResult(intent2, 40);
            }
        } else if (requestCode == 40 && resultCode == RESULT_OK) {
            // Code 40: tempUri is decoded into the pager, then the file behind it is
            // base64-encoded into iconData. Any failure is printed and leaves iconData as it was.
            if (tempUri != null) {
                InputStream is = null;
                try {
                    is = getContentResolver().openInputStream(tempUri);
                    Bitmap bm = BitmapFactory.decodeStream(is);
                    changeBackGround(bm);
                    iconData = XixiaoquUtils.encodeBase64File(file.toString());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally{
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * 上传所有聚活动图片
     */
    private void uploadGalleries() {
        // Encodes every picked image with encodeBase64File on a worker thread and posts them as a
        // JSON array of objects with one decodeData field, keyed by createdAid, so createActivity
        // must have stored the id first. An image that fails to encode is left out, and the
        // response is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray arr = new JSONArray();
                for (GalleryImageEntity galleryImage : addedGalleries) {
                    try {
                        String base64ImageCode = XixiaoquUtils.encodeBase64File(galleryImage.getPath());
                        JSONObject object = new JSONObject();
                        object.put("decodeData", base64ImageCode);
                        arr.put(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("aid", createdAid);
                params.put("title", createdAid);
                params.put("image_data", arr.toString());
                String result = HttpTools.getData(params,
                        "http://api.example/service/v22/appactivityservice.php?action=upload_gallery_image");
                System.out.println(result);
            }
        }).start();
    }

    /**
     * 创建活动的接口
     */
    private void createActivity() {
        // Shows the progress bar, then builds and posts the whole activity on a worker thread; the
        // outcome reaches the main thread as handler codes 1, 999 and ERROR.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> CreatedActivity = new HashMap<String, String>();
                // Field values are read from the widgets at the moment the thread runs.
                String huodong_name = foundActivity_name.getText().toString();
                String starttime = foundActivity_time.getText().toString();
                String place = foundActivity_place.getText().toString();
                String renshu = foundActivity_number_people.getText().toString();
                String content = foundActivity_introduce.getText().toString();

                CreatedActivity.put("title", huodong_name);
                // fid 0 means no group, so the parameter is left out.
                if (fid != 0) {
                    CreatedActivity.put("fid", Integer.toString(fid));
                }
                CreatedActivity.put("cid", activityCID);
                if (iconData != null) {
                    CreatedActivity.put("icondata", iconData);
                }
                CreatedActivity.put("uid", uid);
                CreatedActivity.put("scid", sid);
                CreatedActivity.put("place", place);
                CreatedActivity.put("starttime", starttime);
                CreatedActivity.put("joinnum", renshu);
                CreatedActivity.put("content", content);
                CreatedActivity.put("tagids", TextUtils.join(", ", tagIds));
                CreatedActivity.put("addedTagNames", TextUtils.join(", ", addedTagNames));

                // Each picked image is compressed and base64-encoded into an object with one
                // decodeData field in the image_data array; an image that throws is skipped and
                // the rest are still sent.
                JSONArray arr = new JSONArray();
                for (GalleryImageEntity galleryImage : addedGalleries) {
                    try {
                        String base64ImageCode = XixiaoquUtils.compressWithBase64fileForBBS(galleryImage.getPath());
                        JSONObject object = new JSONObject();
                        object.put("decodeData", base64ImageCode);
                        arr.put(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                CreatedActivity.put("image_data", arr.toString());

                found_result = HttpTools.getData(CreatedActivity,
                        "http://api.example/service/v22/appactivityservice.php?action=create_activity");
                // On "error" two messages go out: ERROR shows the network toast, and 999 hides the
                // progress bar and re-enables submit.
                if (found_result.equals("error")) {
                    handler.sendEmptyMessage(HandlerConstants.ERROR);
                    handler.sendEmptyMessage(999);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(found_result);
                        String status = jsonObject.getString("status");
                        // aid is read before status is checked, so a response without aid throws
                        // and ends in 999 even when status is "1". Only status "1" leads to the
                        // success screen.
                        createdAid = jsonObject.getString("aid");
                        if (status.equals("1")) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(999);
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(999);
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Every tap in the time popup closes it; only the finish button copies its time into the
     * field.
     */
    private OnClickListener HD_TimeOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	huodongTimeView.dismiss();
            switch (v.getId()) {
                case R.id.finish:
                    	foundActivity_time.setText(huodongTimeView.gettiem());
                       break;
            }
        }
    };
    
    /**
     * On finish, the unlimited choice goes straight into the head-count field, and the custom
     * choice opens renshu_dialog, whose confirm button writes the number. Other values are
     * ignored.
     */
    private OnClickListener peoplenumberOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	huodongPersonNumView.dismiss();
            switch (v.getId()) {
                case R.id.finish:
                	String num = huodongPersonNumView.getrenshu();
                	if(num.equals("不限")){
                		foundActivity_number_people.setText(num);
                	}else if(num.equals("自定义")){
                		displayDialog(renshu_dialog);
                	}
                	break;
            }
        }
    };
    
    /**
     * Finish copies the chosen group's id into fid and its name into orgizationName, which
     * checked() relies on in mode "0".
     */
    private OnClickListener organizationOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	huodongOrganization.dismiss();
            switch (v.getId()) {
                case R.id.finish:{
                	fid = huodongOrganization.getorg_id();
                	orgizationName = huodongOrganization.getorganzition_name();
                	foundActivity_organization.setText(orgizationName);
                	break;
                }
            }
        }
    };
	
	// 创建成功跳转
	Handler handler = new Handler() {
		// The handler is created on the main thread, so handleMessage runs there. Codes: 1 submit
		// succeeded, 2 tags loaded, 3 appends a tag with id tagid, 7 removes the tag at
		// tagPosition, 11 organizations loaded, 999 submit failed, ERROR network failure; any
		// other code shows the creation-failed toast.
		@Override
		public void handleMessage(Message msg) {
			// Success: passes the name, the new aid, currentTemplateName and uid to
			// FoundActivitySuccessActivity, then closes this screen.
			if (msg.what == 1) {
                progressBar.setVisibility(View.GONE);
                Intent intent_ok = new Intent();
                intent_ok.putExtra("found_name", foundActivity_name.getText().toString());
                intent_ok.putExtra("createdAid", createdAid);
                intent_ok.putExtra("currentTemplateName", currentTemplateName);
                intent_ok.putExtra("uid", uid);
                intent_ok.setClass(FoundActivity.this, FoundActivitySuccessActivity.class);
                startActivity(intent_ok);
                finish();
            } else if (msg.what == 2) {
				// Tags loaded: the add cell is appended after the server tags, then any ids
				// already in tagIds are marked selected.
				Tags tagmodel = new Tags();
				tagmodel.setTagname("");
				tagmodel.setHackTag(true);
				alltags.add(tagmodel);
				showChosenTags();
			} else if (msg.what == 3) {
				// Same add-cell-last pattern as add_tag, but this tag carries tagid and is not
				// marked selected; it is also recorded in creathdtags.
				alltagadapter.removeTag(alltagadapter.getCount() - 1);
				List<Tags> models = new ArrayList<Tags>();
				Tags addedModel = new Tags();
				addedModel.setHackTag(false);
				addedModel.setTaguid(uid);
				addedModel.setTagid(tagid);
				addedModel.setTagname(newTag);
				models.add(addedModel);

				Tags hackModel = new Tags();
				hackModel.setHackTag(true);
				hackModel.setTagname("");
				models.add(hackModel);

				alltagadapter.addNewTag(models);
				alltagadapter.notifyDataSetChanged();

				creathdtags.add(addedModel);
			} else if(msg.what == 7){
				// Removes the tag at the last clicked position.
				alltagadapter.removeTag(tagPosition);
				alltagadapter.notifyDataSetChanged();
            } else if (msg.what == 11) {
                // Shows zuzhi_dialog, whose confirm button closes the screen, when no
                // organizations are listed.
                if (listorg.size() == 0) {
                    displayDialog(zuzhi_dialog);
                }
            } else if (msg.what == 999) {
                // Failed submit: hides the progress bar and re-enables the submit button so the
                // user can retry.
                progressBar.setVisibility(View.GONE);
                found_top_Right.setClickable(true);
            } else if (msg.what == HandlerConstants.ERROR) {
				// 提示用户网络错误
				Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), "创建失败！", Toast.LENGTH_LONG)
						.show();
			}
			super.handleMessage(msg);

		}

	};
}
