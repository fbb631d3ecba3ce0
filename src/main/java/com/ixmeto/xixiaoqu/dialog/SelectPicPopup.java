/*
 * Builds a full-width popup with two choices, taking a photo or picking one, and routes both taps
 * to the caller's click listener. The popup takes focus and a translucent background. A touch
 * listener on the root view closes it when the user lifts a finger above the panel.
 */
package com.ixmeto.xixiaoqu.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixmeto.xixiaoqu.R;

public class SelectPicPopup extends PopupWindow {

    private RelativeLayout btn_take_photo, btn_pick_photo;
    private View mMenuView;

    public SelectPicPopup(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.userphoto_dialog, null);
        btn_take_photo = (RelativeLayout) mMenuView
                .findViewById(R.id.paizhao);
        btn_pick_photo = (RelativeLayout) mMenuView
                .findViewById(R.id.image_book);
        // 设置按钮监听
        btn_pick_photo.setOnClickListener(itemsOnClick);
        // Both choices share one listener, so the caller tells them apart by view id, paizhao or
        // image_book.
        btn_take_photo.setOnClickListener(itemsOnClick);
        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The top edge of pop_layout marks where the panel begins. With a top of 900, an
                // ACTION_UP at y = 300 lies above the panel and dismisses, while y = 1000 falls
                // inside the panel and does nothing.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true for every event, including ACTION_DOWN, keeps the later ACTION_UP
                // coming to this listener.
                return true;
            }
        });

    }
}
