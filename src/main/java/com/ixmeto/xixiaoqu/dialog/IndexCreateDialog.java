/*
 * Shows a creation menu of four tiles and a close icon, and reports which tile was tapped to an
 * IndexCreateListener as that tile's layout id. onCreate binds the views and loads one animation
 * per tile group. show() starts those animations each time the dialog appears, and dismiss() plays
 * the close-icon animation. Only the three-argument constructor supplies the listener that onClick
 * calls. The dialog never closes itself after a tile tap and leaves that to the listener.
 */
package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixmeto.xixiaoqu.R;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

public class IndexCreateDialog extends Dialog implements View.OnClickListener {

    IndexCreateListener listener;
    Context context;

    private ImageView closeIcon;
    private FrameLayout createPost;
    private FrameLayout createActivity;
    private FrameLayout createGroup;
    private FrameLayout createToupiao;
    private Animation operatingAnim;
    private Animation activityAnim;
    private Animation groupAnim;
    private Animation closeAnim;

    public IndexCreateDialog(Context context) {
        super(context);
        this.context = context;
    }

    public IndexCreateDialog(Context context, int theme, IndexCreateListener listener) {
        super(context, theme);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indexcreation_layout);

        closeIcon = (ImageView) findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(this);
        // The close icon's image is built in code: the add-button drawable is decoded and passed
        // with 45 to XixiaoquUtils.rotateBitmap, so no separate close drawable is loaded.
        Bitmap rotedImageBitMap = XixiaoquUtils.rotateBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.main_tab_add_btn), 45);
        closeIcon.setImageBitmap(rotedImageBitMap);

        createPost = (FrameLayout) findViewById(R.id.createpost_layout);
        createPost.setOnClickListener(this);
        createToupiao = (FrameLayout)findViewById(R.id.createToupiao_layout);
        createToupiao.setOnClickListener(this);
        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.boucing);
        // One LinearInterpolator instance is shared by all four animations and replaces whatever
        // interpolator their XML set, so each runs at a constant rate.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        createActivity = (FrameLayout) findViewById(R.id.createact_layout);
        createActivity.setOnClickListener(this);
        activityAnim = AnimationUtils.loadAnimation(context, R.anim.activity_boucing);
        activityAnim.setInterpolator(lin);

        createGroup = (FrameLayout) findViewById(R.id.creategroup_layout);
        createGroup.setOnClickListener(this);
        groupAnim = AnimationUtils.loadAnimation(context, R.anim.group_boucing);
        groupAnim.setInterpolator(lin);

        closeAnim = AnimationUtils.loadAnimation(context, R.anim.icon_rotated);
        closeAnim.setInterpolator(lin);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        closeIcon.startAnimation(closeAnim);
    }

    @Override
    public void show() {
        // super.show() must come first, because on the first show it runs onCreate, which assigns
        // the views and animations started below.
        super.show();
        createPost.startAnimation(operatingAnim);
        createActivity.startAnimation(activityAnim);
        createGroup.startAnimation(groupAnim);
        // createToupiao reuses groupAnim, the same Animation object the group tile runs, so the
        // two tiles move together.
        createToupiao.startAnimation(groupAnim);
        closeIcon.startAnimation(closeAnim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.createpost_layout:
                // Each tile passes its own R.id value, so the listener switches on the same layout
                // ids used here.
                listener.create(R.id.createpost_layout);
                break;
            case R.id.createact_layout:
                listener.create(R.id.createact_layout);
                break;
            case R.id.creategroup_layout:
                listener.create(R.id.creategroup_layout);
                break;
            case R.id.createToupiao_layout:
                listener.create(R.id.createToupiao_layout);
                break;
            case R.id.close_icon:
                // The close icon only dismisses and does not call the listener.
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface IndexCreateListener {
        void create(int objectId);
    }
}
