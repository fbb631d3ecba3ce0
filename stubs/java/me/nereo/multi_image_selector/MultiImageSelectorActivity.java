/*
 * Stand-in for the multi-image-selector library's MultiImageSelectorActivity: lists the device's
 * images (MediaStore, absolute paths, newest first) as rows built in code, lets the user pick one
 * (single mode: a tap returns it) or up to EXTRA_SELECT_COUNT (multi mode: tick rows, then the done
 * button), with the paths of EXTRA_DEFAULT_SELECTED_LIST ticked at the start, and returns RESULT_OK
 * with the chosen paths under EXTRA_RESULT. It offers no camera tile, so EXTRA_SHOW_CAMERA is not
 * read.
 */
package me.nereo.multi_image_selector;

import java.util.ArrayList;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

public class MultiImageSelectorActivity extends Activity {

	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private ListView listView;
	private Button doneButton;
	private final ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> defaultList;
	private int maxCount;
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
		mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		defaultList = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		listView = new ListView(this);
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		doneButton = new Button(this);
		root.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		if (mode == MODE_MULTI) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			doneButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finishWith(checkedPaths());
				}
			});
		} else {
			doneButton.setVisibility(View.GONE);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mode != MODE_MULTI) {
					ArrayList<String> one = new ArrayList<String>();
					one.add(paths.get(position));
					finishWith(one);
					return;
				}
				if (listView.isItemChecked(position) && checkedPaths().size() > maxCount) {
					listView.setItemChecked(position, false);
					Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
				}
				updateDoneButton();
			}
		});

		String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission }, 1);
		}
		loadImages();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		loadImages();
	}

	private void loadImages() {
		paths.clear();
		if (defaultList != null) {
			paths.addAll(defaultList);
		}
		try {
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null && !paths.contains(path)) {
						paths.add(path);
					}
				}
				cursor.close();
			}
		} catch (SecurityException e) {
			// no permission: only the default list is shown
		}
		int rowLayout = mode == MODE_MULTI ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_1;
		// Each row shows only the image's path as text, whereas the library's own activity shows
		// the images as a grid of thumbnails.
		listView.setAdapter(new ArrayAdapter<String>(this, rowLayout, paths));
		listView.clearChoices();
		if (mode == MODE_MULTI && defaultList != null) {
			for (String path : defaultList) {
				listView.setItemChecked(paths.indexOf(path), true);
			}
		}
		updateDoneButton();
	}

	private ArrayList<String> checkedPaths() {
		ArrayList<String> checked = new ArrayList<String>();
		for (int i = 0; i < paths.size(); i++) {
			if (listView.isItemChecked(i)) {
				checked.add(paths.get(i));
			}
		}
		return checked;
	}

	private void updateDoneButton() {
		doneButton.setText("完成(" + checkedPaths().size() + "/" + maxCount + ")");
	}

	private void finishWith(ArrayList<String> result) {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, result);
		setResult(RESULT_OK, data);
		finish();
	}
}
