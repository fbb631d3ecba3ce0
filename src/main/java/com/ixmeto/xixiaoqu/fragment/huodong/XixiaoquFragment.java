/*
 * Supplies two view helpers. One builds the avatar address from the stored iconpath and passes it
 * to XixiaoquUtils for display. The other adds unread chat messages from EMChatManager to unread
 * new-friend notices from the app's contact list, then sets a badge view's visibility.
 */
package com.ixmeto.xixiaoqu.fragment.huodong;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.easemob.chat.EMChatManager;
import com.ixmeto.xixiaoqu.XixiaoquApp;
import com.ixmeto.xixiaoqu.utils.SharedPreferencesTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

public class XixiaoquFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    /**
     * @param icon
     * 加载网络头像的方法
     */
    public void updateIcon(ImageView icon){
    	
    	SharedPreferencesTools preferencesTools = SharedPreferencesTools.getInstance(getActivity());
		String iconpath = preferencesTools.getValue("iconpath");
		String userPhotoUrl = "http://test.campus.example/uc_server/data/avatar/000/00/00/"+iconpath;
		XixiaoquUtils.displayUserImage(userPhotoUrl,icon);
    }
    
    
    /**
     * @param icon
     * 隐藏的NEW按钮,与 环信API有关，这里先隐藏起来
     */
    public void updateTipIcon(RelativeLayout icon){
    	int unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		int unreadAddressCountTotal = 0;
		// The new-friends entry is read only when the contact list is non-empty; otherwise that
		// part of the count stays 0.
		if (!XixiaoquApp.getInstance().getContactList().isEmpty())
		unreadAddressCountTotal = XixiaoquApp.getInstance().getContactList().get(
				"item_new_friends").getUnreadMsgCount();
		// For example, 2 unread messages plus 1 new-friend notice gives 3.
		int allCount = unreadAddressCountTotal + unreadMsgCountTotal;
    	if(allCount == 0){
    		icon.setVisibility(View.INVISIBLE);
    	}else {
    		icon.setVisibility(View.INVISIBLE);
    	}
    }
}
