/*
 * Collects a club's slogan, introduction and optional gallery photos on the second step of club
 * creation, then posts them with the values passed in by the previous screen to a group-creation
 * service. onCreate reads the intent extras and wires up the icon, the text fields and a grid
 * whose last cell opens a multi-image picker; onActivityResult merges the picked paths into
 * addedGalleries. Tapping finish disables the button and runs creategroup on a worker thread,
 * which Base64-encodes each added image, sends the request and posts a result code to handler. The
 * handler then opens the success screen, or re-enables the button and shows a toast.
 */
package com.ixmeto.xixiaoqu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixmeto.xixiaoqu.adapter.GalleryAdapter;
import com.ixmeto.xixiaoqu.constants.HandlerConstants;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.CircularImage;
import com.ixmeto.xixiaoqu.coolbeetle.wedget.MyGridView;
import com.ixmeto.xixiaoqu.entity.GalleryImageEntity;
import com.ixmeto.xixiaoqu.utils.HttpTools;
import com.ixmeto.xixiaoqu.utils.XixiaoquUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundSheTuanNextActivity extends BaseActivity implements View.OnClickListener {
    private String groupname;//传过来的群名称
    private String stid;//传过来的社团类型
    private String sid;//传过来的学校ID
    private String sname;//穿过来的学校名称
    private String jibie;//传过来的等级
    private CircularImage shetuan_image_next;//点击上传图标
    private ProgressBar progressBar;
    private EditText shetuan_slogan;//口号的输入
    private EditText shetuan_introduce;//简介的输入也是
    private ImageView found_shetuan_finish;
    private ImageView found_shetuan_back;
    private String uid;
    private String uname;
    private String sdid;
    private String sdname;
    /**
     * Icon received as a Parcelable extra; used only when icondata is not "1".
     */
    private Bitmap bitmap;
    /**
     * "1" means the bundled default icon was chosen; null or any other value means a bitmap was
     * passed in.
     */
    private String icondata;
    /**
     * Last Base64 PNG string produced by bitmapToBase64.
     */
    private String image_file;
    /**
     * Written by the worker thread from the response and read by handler when it gets message 1.
     */
    private String createdFid;
    /**
     * Last selection returned by the picker, sent back as default_list so earlier choices show as
     * preselected.
     */
    private ArrayList<String> mSelectPath;
    private MyGridView addGalleryView;
    private GalleryAdapter galleryAdapter;
    /**
     * Backs the grid adapter; its last entry is always the placeholder whose isHack flag is true,
     * which acts as the add button.
     */
    List<GalleryImageEntity> galleries = new ArrayList<GalleryImageEntity>();
    /**
     * Only real picked images, without the placeholder; these are the images uploaded by
     * creategroup.
     */
    private List<GalleryImageEntity> addedGalleries = new ArrayList<GalleryImageEntity>();
    /**
     * Scratch list for one picker result: the new items plus a fresh placeholder, handed to the
     * adapter in one call.
     */
    private List<GalleryImageEntity> addedTempGalleries = new ArrayList<GalleryImageEntity>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_she_tuan_next);
        Intent intent = getIntent();
        groupname = intent.getStringExtra("groupname");
        stid = intent.getStringExtra("fup");
        sid = intent.getStringExtra("sid");
        sname = intent.getStringExtra("sname");
        jibie = intent.getStringExtra("jibie");
        uid = intent.getStringExtra("uid");
        uname = intent.getStringExtra("uname");
        icondata = intent.getStringExtra("icondata");
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        sname = intent.getStringExtra("sname");
        sid = intent.getStringExtra("sid");
        // Only clubs that are not "校级" carry a department id and name; otherwise sdid and sdname
        // stay null and are also left out of the request.
        if (!jibie.equals("校级")) {
            sdid = intent.getStringExtra("sdid");
            sdname = intent.getStringExtra("sdname");
        }
        shetuan_image_next = (CircularImage) findViewById(R.id.shetuan_image_next);
        // The default icon is drawn from resources, and bitmapToBase64 stores its encoding in
        // image_file; the returned string is not kept here.
        if (icondata != null && icondata.equals("1")) {
            Bitmap bmp = BitmapFactory.decodeResource(FoundSheTuanNextActivity.this.getResources(), R.drawable.forum_default);
            shetuan_image_next.setImageBitmap(bmp);
            bitmapToBase64(bmp);
        } else {
            bitmap = (Bitmap) intent.getParcelableExtra("bitmap");
            shetuan_image_next.setImageBitmap(bitmap);
        }
        shetuan_slogan = (EditText) findViewById(R.id.shetuan_slogan);
        shetuan_introduce = (EditText) findViewById(R.id.shetuan_introduce);
//在进入页面时，解除返回和完成的bug
        found_shetuan_finish = (ImageView) findViewById(R.id.found_shetuan_finish);
        found_shetuan_back = (ImageView) findViewById(R.id.found_shetuan_back);
        found_shetuan_back.setOnClickListener(this);
        found_shetuan_finish.setOnClickListener(this);
        // Makes sure finish can be tapped on entry, since onClick turns it off while a request
        // runs.
        found_shetuan_finish.setClickable(true);

        addGalleryView = (MyGridView) findViewById(R.id.gallery_view);
        // Seeds the grid with just the placeholder, so before any picking position 0 is the add
        // entry.
        GalleryImageEntity hackGallery = new GalleryImageEntity();
        hackGallery.setIsHack(true);
        galleries.add(hackGallery);
        galleryAdapter = new GalleryAdapter(FoundSheTuanNextActivity.this, galleries, new GalleryAdapter.DeleteListener() {
            @Override
            public void delete(String path) {
                // Breaking right after remove keeps the for-each loop from continuing over a
                // changed list, which would throw ConcurrentModificationException.
                for (GalleryImageEntity entity : galleries) {
                    if (path.equals(entity.getPath())) {
                        galleries.remove(entity);
                        galleryAdapter.notifyDataSetChanged();
                        break;
                    }
                }

                // Keeps addedGalleries in step so a deleted photo is no longer uploaded.
                for (GalleryImageEntity entity : addedGalleries) {
                    if (path.equals(entity.getPath())) {
                        addedGalleries.remove(entity);
                        break;
                    }
                }
            }
        });
        addGalleryView.setAdapter(galleryAdapter);

        addGalleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 最后一项是添加图片的入口
                if (position == galleries.size() - 1) {

                    int selectedMode = MultiImageSelectorActivity.MODE_MULTI;
                    boolean showCamera = true;
                    // At most 9 images can be chosen in one picker session.
                    int maxNum = 9;
                    Intent intent = new Intent(FoundSheTuanNextActivity.this, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", showCamera);
                    intent.putExtra("max_select_count", maxNum);
                    intent.putExtra("select_count_mode", selectedMode);
                    if (mSelectPath != null && mSelectPath.size() > 0) {
                        intent.putExtra("default_list", mSelectPath);
                    }
                    // Request code 200 is the one onActivityResult checks for.
                    startActivityForResult(intent, 200);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.found_shetuan_back:
                finish();
                break;
            case R.id.found_shetuan_finish:
                // 上传所有图片
                found_shetuan_finish.setClickable(false);
                creategroup();
                break;
        }
    }


    //创建社团
    private void creategroup() {
        // Shown on the UI thread before the worker starts; every handler branch hides it again.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> createshetuan = new HashMap<String, String>();
                String kouhao = shetuan_slogan.getText().toString();
                String description = shetuan_introduce.getText().toString();
                createshetuan.put("groupname", groupname);
                createshetuan.put("category", stid);
                // With the default icon no icondata key is sent at all; otherwise the value comes
                // from the static image_file in FoundShetuanActivity, not from this class's field.
                if (icondata == null || !icondata.equals("1")) {
                    createshetuan.put("icondata", FoundShetuanActivity.image_file);
                }
                createshetuan.put("sname", sname);
                createshetuan.put("sid", sid);
                createshetuan.put("uname", uname);
                createshetuan.put("uid", uid);
                if (!jibie.equals("校级")) {
                    createshetuan.put("sdid", sdid);
                    createshetuan.put("sdname", sdname);
                }
                createshetuan.put("kouhao", kouhao);
                createshetuan.put("description", description);



                JSONArray arr = new JSONArray();
                // Each path is compressed and Base64-encoded by XixiaoquUtils; an image that
                // throws is skipped and the rest are still sent. The result looks like
                // [{"decodeData":"..."}], and with no images it is "[]".
                for (GalleryImageEntity galleryImage : addedGalleries) {
                    try {
                        String path = galleryImage.getPath();
                        //base64文件数据值
                        String decode = XixiaoquUtils.compressWithBase64fileForBBS(path);
                        JSONObject object = new JSONObject();
                        object.put("decodeData", decode);
                        arr.put(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                createshetuan.put("image_data", arr.toString());



                // Blocking network call, so it runs off the main thread; the literal result
                // "error" is treated as a network failure.
                String creatshetuanresult = HttpTools.getData(createshetuan, "http://test.example/service/v22/appgroupservice.php?action=creategroup");
                // Starts at 0 so an unparsable reply or a missing status ends in message 2.
                int creat_status = 0;
                if (creatshetuanresult.equals("error")) {
                    handler.sendEmptyMessage(HandlerConstants.ERROR);
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(creatshetuanresult);
                        creat_status = jsonObject.getInt("status");
                        // Status is read before fid, so a reply with status 1 but no fid still
                        // sends message 1 while createdFid keeps its earlier value.
                        createdFid = jsonObject.getString("fid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether or not parsing threw, so exactly one message reaches
                        // handler for every non-"error" reply.
                        if (creat_status == 1) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }
            }
        }).start();
    }


    // 创建社团结果接收
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Success: opens CreateGroupSuccessActivity with the name, new fid and uid, returns
            // result code 101 with the same intent to the caller, and closes this screen.
            if (msg.what == 1) {
                Intent intent = new Intent();
                intent.setClass(FoundSheTuanNextActivity.this, CreateGroupSuccessActivity.class);
                intent.putExtra("groupname", groupname);
                intent.putExtra("createdFid", createdFid);
                intent.putExtra("uid", uid);
                startActivity(intent);
                setResult(101, intent);
                FoundSheTuanNextActivity.this.finish();
                progressBar.setVisibility(View.GONE);
            } else if (msg.what == 2) {
                progressBar.setVisibility(View.GONE);
                found_shetuan_finish.setClickable(true);
                Toast.makeText(getApplicationContext(), "活动创建失败！", Toast.LENGTH_LONG).show();
            } else if (msg.what == HandlerConstants.ERROR) {
                progressBar.setVisibility(View.GONE);
                found_shetuan_finish.setClickable(true);
                Toast.makeText(getApplicationContext(), "您的网络出现异常，请检查！", Toast.LENGTH_LONG).show();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 转换成Base64
     */
    public String bitmapToBase64(Bitmap bitmap) {
        // A null bitmap skips encoding and returns the previous image_file unchanged.
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value of 100 here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                baos.close();
                // Base64.DEFAULT inserts line breaks into the output, so the string is multi-line
                // for large images.
                image_file = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image_file;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // Get the result list of select image paths
            mSelectPath = data.getStringArrayListExtra("select_result");

            // Drops the trailing placeholder first, so that it can be added back as the last entry
            // after the new images.
            galleryAdapter.removeImage(galleryAdapter.getCount() - 1);

            addedTempGalleries.clear();

            // Skips paths already in addedGalleries; for example, after picking A and B, a new
            // result A, B, C appends only C.
            for (String imageFilePath : mSelectPath) {
                boolean exists = false;
                for (GalleryImageEntity added : addedGalleries) {
                    if (imageFilePath.equals(added.getPath())) {
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    continue;
                }
                GalleryImageEntity item = new GalleryImageEntity();
                item.setPath(imageFilePath);
                addedGalleries.add(item);
                addedTempGalleries.add(item);
            }

            GalleryImageEntity hackGallery = new GalleryImageEntity();
            hackGallery.setIsHack(true);
            // A new placeholder goes last so position galleries.size() - 1 still opens the picker.
            addedTempGalleries.add(hackGallery);
            galleryAdapter.addNewImages(addedTempGalleries);
        }
    }
}
