/*
 * Stand-in for the Emojicon library's EmojiconsFragment: shows a grid of emoji (drawn by the
 * platform) and a backspace button, built in code; a tap calls the host activity's
 * EmojiconGridFragment.OnEmojiconClickedListener, the button its
 * OnEmojiconBackspaceClickedListener. input()/backspace() edit an EditText at its cursor.
 */
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment {

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	// the faces U+1F600..U+1F61F
	private static final int FIRST_EMOJI = 0x1F600;
	/**
	 * Only these 32 faces are offered, in one grid; the library shows several emoji categories,
	 * including recently used ones, on swipeable pages with tabs.
	 */
	private static final int EMOJI_COUNT = 32;

	/** The stand-in always lets the platform draw the emoji, so useSystemDefault changes nothing. */
	public static EmojiconsFragment newInstance(boolean useSystemDefault) {
		return new EmojiconsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		GridView grid = new GridView(getActivity());
		grid.setNumColumns(8);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return EMOJI_COUNT;
			}

			public Object getItem(int position) {
				return Emojicon.fromCodePoint(FIRST_EMOJI + position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) convertView;
				if (view == null) {
					view = new TextView(parent.getContext());
					view.setGravity(Gravity.CENTER);
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				}
				view.setText(((Emojicon) getItem(position)).getEmoji());
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
					((EmojiconGridFragment.OnEmojiconClickedListener) getActivity())
							.onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
				}
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		// A plain text Button that deletes once per tap; the library's backspace is an image
		// button that keeps deleting while it is held down.
		Button backspace = new Button(getActivity());
		backspace.setText("删除");
		backspace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
					((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.END;
		root.addView(backspace, lp);
		return root;
	}

	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) {
			return;
		}
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			text.append(emojicon.getEmoji());
		} else {
			text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
		}
	}

	public static void backspace(EditText editText) {
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}
}
