/*
 * Keeps one lazily created shared instance whose constructor opens a disk LRU cache with one value
 * per entry, capped at 10*1024*1024 = 10,485,760 bytes. The Context given on the first getInstance
 * call is the one kept, and later calls return that instance whatever Context they pass.
 */
package com.ixmeto.xixiaoqu.cache;

import android.content.Context;
import android.os.Environment;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;

/**
 * 缓存
 */
public class CacheHelper {

    private static DiskLruCache mCache;

    private static CacheHelper helper;

    Context context;

    private CacheHelper(Context context) {
        this.context = context;
        try {
            openCacheFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static CacheHelper getInstance(Context context) {
        if (helper == null) {
            helper = new CacheHelper(context);
        }
        return helper;
    }


    public void openCacheFile() throws IOException {
        // Uses the internal cache dir only when external storage is both unmounted and removable;
        // otherwise it uses the external one.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                Environment.isExternalStorageRemovable()) {
            mCache = DiskLruCache.open(context.getCacheDir(), 0, 1, 10*1024*1024);
        }else {
            mCache = DiskLruCache.open(context.getExternalCacheDir(), 0, 1, 10*1024*1024);
        }
    }
}
