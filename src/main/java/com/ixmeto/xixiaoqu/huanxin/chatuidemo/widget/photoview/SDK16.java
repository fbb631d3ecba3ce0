/*
 * Wraps View.postOnAnimation; the annotation only silences lint, so the call still needs API 16 at
 * runtime.
 */
package com.ixmeto.xixiaoqu.huanxin.chatuidemo.widget.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        // Supported starting Jelly Bean
        view.postOnAnimation(r);
    }
}
