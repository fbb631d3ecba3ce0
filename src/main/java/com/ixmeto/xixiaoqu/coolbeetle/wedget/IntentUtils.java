/*
 * Captures the current activity's visible content as a JPEG, attaches it to an intent under
 * KEY_PREVIEW_IMAGE, then launches that intent on the main thread. With a positive delay the
 * capture runs once on a one-shot background executor; otherwise it runs on the calling thread.
 * The Context must be an Activity, and it must be a BaseActivity when a non-zero request code asks
 * for a result.
 */
package com.ixmeto.xixiaoqu.coolbeetle.wedget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixmeto.xixiaoqu.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * intent工具
 */
public class IntentUtils {

    public static String KEY_PREVIEW_IMAGE="preview_image";


    public static void startPreviewActivity(final Context context, final Intent intent,int requestCode) {
        // A delay of 0 means the capture runs immediately on the calling thread.
        startPreviewActivity(context, intent, 0, requestCode);
    }
    public static void startPreviewActivity(final Context context,final Intent intent, long delayMs,int requestCode) {
        Handler mainThread = new Handler(Looper.getMainLooper());

        final Runnable postAction = new Runnable() {
            @Override
            public void run() {//转向跳转
                // A request code of 0 selects a plain launch with no result callback.
                if(requestCode==0){
                    context.startActivity(intent);
                }else{
                    ((BaseActivity)context).startActivityForResult(intent,requestCode);
                }
            }
        };

        Runnable action = new Runnable() {

            @ Override
            public void run() {
                //获取当前activity的视图

                View contentView = ((Activity)(context)).findViewById(android.R.id.content);
                Bitmap bitmap = null;
                ByteArrayOutputStream baos = null;

                    // ARGB_4444 uses 2 bytes per pixel, so a 1080x1920 view needs 4,147,200 bytes;
                    // a zero width or height throws, is caught, and the intent still launches,
                    // only without the image extra.
                    try {
                        //创建一个和当前视图等宽等高的位图
                        bitmap = Bitmap.createBitmap(contentView.getWidth(),
                                contentView.getHeight(), Bitmap.Config.ARGB_4444);
                        // 将View视图写入位图
                        contentView.draw(new Canvas(bitmap));
                        // 将位图转为字节消息
                         baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                        intent.putExtra(
                                KEY_PREVIEW_IMAGE,
                                baos.toByteArray());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        try {
                            if(baos!=null){
                                baos.close();
                            }

                            // Recycling frees the pixel memory at once, since only the compressed
                            // bytes are needed after this point.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                                bitmap = null;

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                //待续操作
                mainThread.post(postAction);
            }
        };

        if (delayMs > 0) {
            ScheduledExecutorService worker= Executors.newSingleThreadScheduledExecutor();
           worker.schedule(action, delayMs, TimeUnit.MILLISECONDS);
           // shutdown still lets the already scheduled task run, then lets the worker thread end.
           worker.shutdown();
        } else {
            action.run();
        }
    }
}
