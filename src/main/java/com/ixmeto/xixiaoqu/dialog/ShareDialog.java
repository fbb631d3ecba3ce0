/*
 * Offers four share targets and an optional delete action, and forwards each tap to one of the two
 * listeners passed to the three-argument constructor. Whether the delete area appears is held in
 * isShowDeleteView and applied in show(), so the flag must be set before show() is called. All
 * share taps go to SharedListener with the tapped view, and the delete tap goes to DeleteListener.
 */
package com.ixmeto.xixiaoqu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixmeto.xixiaoqu.R;

public class ShareDialog extends Dialog implements View.OnClickListener {

    Context context;
    SharedListener shareListener;
    DeleteListener deleteListener;
    private LinearLayout subContainerLayout;
    private RelativeLayout deleteLayout;
    /**
     * Defaults to false, so the delete area stays hidden unless setShowDeleteView(true) is called.
     */
    private boolean isShowDeleteView;


    public ShareDialog(Context context) {
        super(context);
    }

    public ShareDialog(Context context, int theme, SharedListener shareListener, DeleteListener deleteListener) {
        super(context, theme);
        this.context = context;
        this.shareListener = shareListener;
        this.deleteListener = deleteListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog);

        ImageView wechatView = (ImageView) findViewById(R.id.wechatIcon);
        wechatView.setOnClickListener(this);
        ImageView wechatFriendView = (ImageView) findViewById(R.id.wechatFriendIcon);
        wechatFriendView.setOnClickListener(this);
        ImageView qqFriendIconView = (ImageView) findViewById(R.id.qqFriendIcon);
        qqFriendIconView.setOnClickListener(this);
        ImageView qqzoneIconView = (ImageView) findViewById(R.id.qqzoneIcon);
        qqzoneIconView.setOnClickListener(this);

        subContainerLayout = (LinearLayout) findViewById(R.id.subContainer);
        deleteLayout = (RelativeLayout) findViewById(R.id.deleteLayout);
        ImageView deleteView = (ImageView) findViewById(R.id.delete);
        deleteView.setOnClickListener(this);
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so the two layouts exist before their
        // visibility is set here, and the flag is applied again on every show.
        super.show();
        if (isShowDeleteView) {
            subContainerLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            // GONE takes the sub-container out of the layout entirely, while INVISIBLE hides the
            // delete area but keeps its space.
            subContainerLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechatIcon:
                // All four share icons pass the tapped view itself, so the listener picks the
                // target by its id, and the dialog stays open afterwards.
                shareListener.shared(v);
                break;
            case R.id.wechatFriendIcon:
                shareListener.shared(v);
                break;
            case R.id.qqFriendIcon:
                shareListener.shared(v);
                break;
            case R.id.qqzoneIcon:
                shareListener.shared(v);
                break;
            case R.id.delete:
                deleteListener.delete(v);
                break;
            default:
                break;
        }
    }

    public boolean isShowDeleteView() {
        return isShowDeleteView;
    }

    /**
     * Takes effect at the next show(); a change made while the dialog is showing does not update
     * the views.
     */
    public void setShowDeleteView(boolean showDeleteView) {
        isShowDeleteView = showDeleteView;
    }

    public interface DeleteListener {
        void delete(View v);
    }

    public interface SharedListener {
        void shared(View v);
    }
}
