/*
 * Shows the photo upload layout and looks up its back and confirm views. onClick closes the screen
 * when the view it receives is the back button.
 */
package com.ixmeto.xixiaoqu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.xixiaoqu.adapter.PhotoGridapter;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.MyGridView;

public class UploadPhotoActivity extends BaseActivity implements View.OnClickListener {
    ImageView upload_photo_back;
    TextView upload_photo_ok;
    MyGridView photoview;
    PhotoGridapter photoadapter;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo);
        
        upload_photo_back = (ImageView) this.findViewById(R.id.upload_photo_back);
        upload_photo_ok = (TextView) this.findViewById(R.id.upload_photo_ok);
        
    }

    @Override
    public void onClick(View v) {
        
        // Views are told apart by id, so any other view falls to the default branch and nothing
        // happens.
        switch (v.getId()) {
        case R.id.upload_photo_back:
            
            this.finish();
        break;

        default:
        break;
        }
    }

}
