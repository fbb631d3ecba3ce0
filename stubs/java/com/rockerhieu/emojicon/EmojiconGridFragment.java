/*
 * Stand-in for the Emojicon library's EmojiconGridFragment. Only its listener interface is used:
 * the grid itself is built by the EmojiconsFragment stand-in, which calls the host activity
 * through this interface when an emoji is tapped.
 */
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}
}
