/*
 * Composes and submits a community post: the user types text with an emoji panel, picks one tag
 * from a grid loaded from the server, and attaches images chosen through a multi-image selector.
 * Background threads do the network work and report back through the handler with message codes: 1
 * when tags are loaded, 2 on a successful publish, and HandlerConstants.ERROR on failure. Selected
 * images are kept in addedGalleries and encoded into arr by rebuildImageData. requestPublish sends
 * arr with uid, scid, the tag id and optional forum or activity ids. Both the back key and the top
 * back button show a confirmation dialog before finishing.
 */
package com.ixmeto.xixiaoqu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.ixmeto.xixiaoqu.adapter.BBSTagAdapter;
import com.ixmeto.xixiaoqu.adapter.GalleryAdapter;
import com.ixmeto.xixiaoqu.adapter.TextWatcherAdapter;
import com.ixmeto.xixiaoqu.bean.TagModel;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.MyGridView;
import com.ixmeto.xixiaoqu.dialog.CommonChooseDialog;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区发贴
 */
public class AddPostActivity extends BaseActivity implements View.OnClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	/**
	 * Request code that ties the selector launch to its result in onActivityResult.
	 */
	private static final int REQUEST_IMAGE = 200;
	private MyGridView addGalleryView;
	private FrameLayout emojiconsLayout;
	/**
	 * Items shown by the gallery grid; the last entry is a placeholder with isHack set that acts
	 * as the add-image cell, so a click on the final position opens the selector.
	 */
	List<GalleryImageEntity> galleries = new ArrayList<GalleryImageEntity>();
	private ImageView emojiView;
	private TextView tipsLayout;

	/** Edit area for typing the post content. */
	private EmojiconEditText mEditEmojicon;
	/** User ID from preference. */
	private String uid;
	/**
	 * fid is read only when isForum is "1"; otherwise isAct and aid are read from the intent
	 * instead, so at most one of the two id groups is filled.
	 */
	private String fid;
	private String isForum;
	private String isAct;
	private String aid;
	/** Current scid from preference. */
	private String scid;
	private TextView publishView;
	MyGridView tagGridView;
	BBSTagAdapter tagAdapter;
	CommonChooseDialog confirmChooseDialog;
	private LinearLayout emojiconsLayouts;
	/**
	 * Paths from the last selector result; they are passed back as default_list so earlier picks
	 * start out selected.
	 */
	private ArrayList<String> mSelectPath; // 相册选中图片路径
	/**
	 * Images accepted for upload, kept unique by path; rebuildImageData encodes from this list and
	 * validateData checks it for emptiness.
	 */
	private List<GalleryImageEntity> addedGalleries = new ArrayList<GalleryImageEntity>();
	/**
	 * Scratch list holding only the images new in one selector result, plus a fresh placeholder,
	 * which is handed to the adapter's addNewImages.
	 */
	private List<GalleryImageEntity> addedTempGalleries = new ArrayList<GalleryImageEntity>();
	/**
	 * JSON array of objects, each with a decodeData key holding one compressed, base64 encoded
	 * image; it is rebuilt from scratch by rebuildImageData.
	 */
	JSONArray arr;
	private InputMethodManager manager;
	private ProgressBar progressBar;
	private View preciousTagView;
	private GalleryAdapter galleryAdapter;
	/**
	 * Created in a field initializer on the UI thread, so the no-argument constructor binds it to
	 * the main looper and every case below runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Runnables posted earlier to this handler have already added the tags, since they
				// sit ahead of this message in the same queue; the first tag becomes the default
				// so a post can pass validateData without a tap.
				if (!tagList.isEmpty()) {
					selectedTag = tagList.get(0);
				}
				tagAdapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				break;
			case 2:
				progressBar.setVisibility(View.GONE);
				// Marks the screen to refresh: the group screen for forum posts, the activity
				// screen for activity posts, or a refresh broadcast only when neither extra was
				// given.
				if (isForum != null && isForum.equals("1")) {
					GroupBasicActivity.isNeedRefresh = true;
				} else if (isAct != null && isAct.equals("1")) {
					HuoDongBasicActivity.isNeedRefresh = true;
				} else if (isForum == null && isAct == null) {
					Intent it = new Intent();
					it.setAction("action.bbs.refresh");
					sendBroadcast(it);
				}
				finish();
				break;
			case HandlerConstants.ERROR:
				progressBar.setVisibility(View.GONE);
				// Publishing disabled the button in onClick, so a failure must enable it again for
				// a retry.
				publishView.setClickable(true);
				Toast.makeText(AddPostActivity.this, "请求错误，请检查网络或者联系管理员！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	List<TagModel> tagList = new ArrayList<TagModel>();
	private TagModel selectedTag;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addbbs);
		addGalleryView = (MyGridView) findViewById(R.id.gallery_view);
		FrameLayout backLayout = (FrameLayout) findViewById(R.id.detail_top_back);
		backLayout.setOnClickListener(this);
		Intent it = getIntent();
		isForum = it.getStringExtra("isForum");
		if (isForum != null && isForum.equals("1")) {
			fid = it.getStringExtra("fid");
		} else {
			isAct = it.getStringExtra("isAct");
			aid = it.getStringExtra("aid");
		}

		tipsLayout = (TextView) findViewById(R.id.tipsLayout);
		emojiconsLayouts = (LinearLayout) findViewById(R.id.emojiconsLayouts);
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mEditEmojicon = (EmojiconEditText) findViewById(R.id.input_area);
		mEditEmojicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mEditEmojicon.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		emojiconsLayout = (FrameLayout) findViewById(R.id.emojicons);
		uid = SharedPreferencesTools.getInstance(this).getValue("uid");
		scid = SharedPreferencesTools.getInstance(this).getValue("scid");

		publishView = (TextView) findViewById(R.id.publish);
		publishView.setOnClickListener(this);

		// Placeholder add-image cell; it is appended to galleries after the adapter list is set up
		// below.
		GalleryImageEntity hackGallery = new GalleryImageEntity();
		hackGallery.setIsHack(true);

		emojiView = (ImageView) findViewById(R.id.iv_emoticons_checked);
		emojiView.setOnClickListener(this);

		tagGridView = (MyGridView) findViewById(R.id.tag_gallery_view);
		tagGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		tagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				view.setBackground(getResources().getDrawable(R.drawable.bbstag_selected_backgroud));
				selectedTag = tagList.get(position);
				selectedTag.setSelected(true);
				// The clicked tag is flagged above, and updateSelected clears the rest, so only
				// one tag shows as selected.
				updateSelected(selectedTag);
				tagAdapter.notifyDataSetChanged();
			}
		
		});
		tagAdapter = new BBSTagAdapter(this, tagList);
		tagGridView.setAdapter(tagAdapter);
		initTags();

		galleries.add(hackGallery);
		galleryAdapter = new GalleryAdapter(this, galleries, new GalleryAdapter.DeleteListener() {
			@Override
			public void delete(String path) {
				// Removes the image from the grid list and then from addedGalleries, and rebuilds
				// arr so the deleted image is not uploaded; each loop breaks right after remove,
				// so its iterator is not advanced after the list changes.
				Iterator iterator = galleries.iterator();
				while (iterator.hasNext()) {
					GalleryImageEntity galleryItem = (GalleryImageEntity) iterator.next();
					if (path.equals(galleryItem.getPath())) {
						galleries.remove(galleryItem);
						galleryAdapter.notifyDataSetChanged();
						break;
					}
				}
				Iterator addedIterator = addedGalleries.iterator();
				while (addedIterator.hasNext()) {
					GalleryImageEntity galleryItem = (GalleryImageEntity) addedIterator.next();
					if (path.equals(galleryItem.getPath())) {
						addedGalleries.remove(galleryItem);
						rebuildImageData();
						break;
					}
				}
			}
		});
		addGalleryView.setAdapter(galleryAdapter);
		addGalleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the last position, the placeholder, reacts; clicks on image cells do
				// nothing here.
				if (position == (galleries.size() - 1)) {
					boolean showCamera = true;
					int maxNum = 9;
					int selectedMode = MultiImageSelectorActivity.MODE_MULTI;
					Intent intent = new Intent(AddPostActivity.this, MultiImageSelectorActivity.class);
					// 是否显示调用相机拍照
					intent.putExtra("show_camera", showCamera);
					// 最大图片选择
					intent.putExtra("max_select_count", maxNum);
					// 是否是直接选择图片还是多选图片
					intent.putExtra("select_count_mode", selectedMode);
					// 默认选择
					if (mSelectPath != null && mSelectPath.size() > 0) {
						intent.putExtra("default_list", mSelectPath);
					}
					startActivityForResult(intent, REQUEST_IMAGE);

				}
			}
		});
		// Long presses on the gallery open a context menu handled by onContextItemSelected.
		registerForContextMenu(addGalleryView);
		setEmojiconFragment(false);
		confirmChooseDialog = new CommonChooseDialog(this,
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
						default:
							break;
						}
					}
				}, "确定放弃当前编辑内容吗");
	}

	/**
	 * Deselects every tag whose id differs from the chosen one; the chosen tag keeps the flag set
	 * by the click handler.
	 */
	private void updateSelected(TagModel seletedTag) {
		for (TagModel tag : tagList) {
			if (tag.getId() != seletedTag.getId()) {
				tag.setSelected(false);
			}
		}
	}

	/**
	 * Linear scan by path, used to skip images already attached when a new selector result
	 * arrives.
	 */
	private boolean isAdded(String path) {
		for (GalleryImageEntity added : addedGalleries) {
			if (path.equals(added.getPath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Re-encodes every attached image on each call; if one image throws, it is left out and the
	 * progress bar hidden, while the others are still added.
	 */
	private void rebuildImageData() {
		arr = new JSONArray();
		for (GalleryImageEntity galleryImage : addedGalleries) {
			try {
				String base64ImageCode = XixiaoquUtils.compressWithBase64fileForBBS(galleryImage.getPath());
				JSONObject object = new JSONObject();
				object.put("decodeData", base64ImageCode);
				arr.put(object);
			} catch (Exception e) {
				progressBar.setVisibility(View.GONE);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the long-pressed image from the adapter and from addedGalleries by path; the
	 * placeholder at the last index is ignored.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_the_image) {
			int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
			if (index != (galleryAdapter.getCount() - 1)) {
				GalleryImageEntity selectedImageImageEntity = (GalleryImageEntity) galleryAdapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
				galleryAdapter.removeImage(index);
				galleryAdapter.notifyDataSetChanged();
				Iterator iterator = addedGalleries.iterator();
				while (iterator.hasNext()) {
					GalleryImageEntity addedImage = (GalleryImageEntity) iterator.next();
					if (addedImage.getPath().equals(selectedImageImageEntity.getPath())) {
						addedGalleries.remove(addedImage);
						break;
					}
				}
			}
			return true;
		} else if (item.getItemId() == R.id.cancel_the_delete) {
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Example: addedGalleries holds A and the selector returns A and B; the placeholder is
		// removed, A is skipped by isAdded, B goes into both lists, and B plus a new placeholder
		// are appended, so the grid shows A, B, placeholder.
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			mSelectPath = data
					.getStringArrayListExtra("select_result");
			// The old placeholder is removed first so the new one lands at the end after the added
			// images.
			galleryAdapter.removeImage(galleryAdapter.getCount() - 1);
			addedTempGalleries.clear();
			for (String imageFilePath : mSelectPath) {
				if (isAdded(imageFilePath)) {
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
			rebuildImageData();
		}
	}

	/**
	 * Clears the tags and fetches them on a worker thread; each parsed tag is added through
	 * handler.post, so tagList only changes on the UI thread where the adapter reads it.
	 */
	private void initTags() {
		progressBar.setVisibility(View.VISIBLE);
		tagList.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				String getTagUrl = 
						"http://test.campus-board.example/service/v22/appbbsservice.php?action=get_creationinfo";
				String requestValues = HttpTools.getData(params, getTagUrl);
				// A null, empty or "error" response skips parsing; the message 1 sent after this
				// block still hides the progress bar.
				if (requestValues != null && !requestValues.isEmpty()
						&& !requestValues.equals("error")) {
					try {
						JSONArray array = new JSONArray(requestValues);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							final TagModel hdtag = new TagModel();
							hdtag.setId(object.getInt("ptid"));
							hdtag.setName(object.getString("name"));
							hdtag.setHackTag(false);
							// Tags named 投票 are left out of the grid.
							if (hdtag.getName() != null
									&& !hdtag.getName().equals("投票")) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										tagList.add(hdtag);
									}
								});
							}
						}
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
							}
						});
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(1);

			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_emoticons_checked:
			hideKeyboard();
			// Toggles the emoji panel with isVisible; hideKeyboard runs first and shows the tips,
			// and the open branch then hides them again.
			if (!isVisible) {
				isVisible = true;
				tipsLayout.setVisibility(View.GONE);
				emojiconsLayouts.setVisibility(View.VISIBLE);
				emojiconsLayout.setVisibility(View.VISIBLE);
			} else {
				isVisible = false;
				tipsLayout.setVisibility(View.VISIBLE);
				emojiconsLayouts.setVisibility(View.GONE);
				emojiconsLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.toupiao:
			Intent intent = new Intent(this, AddVoteActivity.class);
			startActivity(intent);
			break;
		case R.id.detail_top_back:
			XixiaoquUtils.displayDialog(confirmChooseDialog);
			break;
		case R.id.publish:
			if (validateData()) {
				// Disabled to stop repeated submits; the error case enables it again, and success
				// finishes the activity.
				publishView.setClickable(false);
				requestPublish();
			}
			break;
		}
	}

	/**
	 * A post needs a selected tag and either some text or at least one attached image; each
	 * failure shows its own toast and returns false.
	 */
	private boolean validateData() {
		boolean isReadyToPublish = false;
		if (selectedTag == null) {
			Toast.makeText(this, "请选择标签！", Toast.LENGTH_SHORT).show();
		} else if (mEditEmojicon.getText().toString().isEmpty() && addedGalleries.isEmpty()) {
			Toast.makeText(this, "请为帖子填写内容或者选择几张靓照吧！", Toast.LENGTH_SHORT).show();
		} else {
			isReadyToPublish = true;
		}
		return isReadyToPublish;
	}

	/**
	 * Builds the request on a worker thread from the current text, tag, ids and arr; a status of 1
	 * sends message 2, while any other status or a response that cannot be parsed, null included,
	 * sends ERROR.
	 */
	private void requestPublish() {
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String addBbsUrl = 
						"http://test.campus-board.example/service/v22/appbbsservice.php?action=create_subject";
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("content", mEditEmojicon.getText().toString());
				params.put("ptid", String.valueOf(selectedTag.getId()));
				params.put("scid", scid);
				if (isForum != null && isForum.equals("1")) {
					params.put("isforum", isForum);
					params.put("fid", fid);
				}
				if (isAct != null && isAct.equals("1")) {
					params.put("isactivity", isAct);
					params.put("aid", aid);
				}
				// Image data is sent only when at least one image was encoded.
				if (arr != null && arr.length() != 0) {
					params.put("imagedata", arr.toString());
				}
				String requestResult = HttpTools.getData(params, addBbsUrl);
				try {
					JSONObject object = new JSONObject(requestResult);
					int status = object.getInt("status");
					if (status == 1) {
						handler.sendEmptyMessage(2);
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
	 * Puts the emoji fragment into the emojicons container and passes the flag through to the
	 * library's factory.
	 */
	private void setEmojiconFragment(boolean useSystemDefault) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.emojicons,
						EmojiconsFragment.newInstance(useSystemDefault))
				.commit();
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		// Called by the emoji fragment; the library helper edits mEditEmojicon with the chosen
		// emoji.
		EmojiconsFragment.input(mEditEmojicon, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(mEditEmojicon);
	}

	/**
	 * Tracks whether the emoji panel is open; only the emoji button toggles it.
	 */
	private boolean isVisible = false;

	/**
	 * Shows the tips, then hides the soft keyboard only when the window's input mode is not hidden
	 * and some view has focus, since the window token comes from the focused view.
	 */
	private void hideKeyboard() {
		tipsLayout.setVisibility(View.VISIBLE);
		if ((getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
				&& getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 回退按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to the same discard confirmation as the top back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			XixiaoquUtils.displayDialog(confirmChooseDialog);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
