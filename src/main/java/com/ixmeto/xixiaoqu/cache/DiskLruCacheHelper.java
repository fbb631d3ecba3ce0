/*
 * Wraps one static DiskLruCache so streams and bitmaps can be stored and read by key, with one
 * value per entry at index 0. openCache must run first, since dump and load throw
 * IllegalStateException while the cache is null. cacheBitmap compresses to JPEG and passes the
 * bytes to dump; loadBitmap reads through load and decodes them.
 */
package com.ixmeto.xixiaoqu.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskLruCacheHelper {

    private static DiskLruCache mCache;

    /**
     * 创建DiskLruCache ，在应用程序启动时执行即可
     * @param context
     */
    public static void openCache(Context context) {
        try {
            // Internal storage is used only when external storage is unmounted and removable; if
            // opening fails, the cache stays null.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                    Environment.isExternalStorageRemovable()) {
                mCache = DiskLruCache.open(context.getCacheDir(), 0, 1, 10*1024*1024);
            }else {
                mCache = DiskLruCache.open(context.getExternalCacheDir(), 0, 1, 10*1024*1024);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存文件的
     * @throws IOException
     */
    public static void dump(InputStream is,String keyCache) throws IOException {
        if (mCache == null) {
            throw new IllegalStateException("Must call openCache() first!");
        }
        // edit returns null while another edit of the same key is open, and the data is then
        // dropped without error.
        DiskLruCache.Editor mEditor = mCache.edit(keyCache);
        if (mEditor == null) {
            return;
        }
        OutputStream os = null;
        try {
            // The caller keeps ownership of is; it is read to the end but not closed here.
            os = mEditor.newOutputStream(0);

            BufferedInputStream bin = new BufferedInputStream(is);
            BufferedOutputStream bout = new BufferedOutputStream(os);
            byte[] buf = new byte[1024];
            int len;
            while ((len = bin.read(buf)) != -1) {
                bout.write(buf, 0, len);
            }
            bout.close();
            os.close();
        } catch (IOException e) {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            // Aborting discards the partial write and keeps any earlier committed value before
            // rethrowing.
            mEditor.abort();
            throw e;
        }
        mEditor.commit();
    }

    /**
     * 缓存位图
     * @param bm
     * @param keyCache
     */
    public static void cacheBitmap(Bitmap bm,String keyCache) {
        // 把Bitmap转换成InputStream
        InputStream is = bitmap2is(bm);
        try {
            dump(is,keyCache);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载已经缓存的文件
     * @param keyCache
     * @return
     */
    public static Bitmap loadBitmap(String keyCache){
        // 加载数据
        InputStream is = null;
        try {
            is = load(keyCache);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 把InputStream转换成Bitmap
        if (is == null) {
            // Both an absent key and a read error end up returning null.
            return null;
        }
        try {
            // decodeStream returns null for undecodable bytes; the stream is closed either way.
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将bitmap 转化为 InputStream
     *
     * @param bm
     * @return
     */
    private static InputStream bitmap2is(Bitmap bm) {
        // 将Bitmap转换成InputStream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 drops any alpha channel, and the image is held in memory both in
        // baos and in its copied byte array.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    public static InputStream load(String keyCache) throws IOException {
        if (mCache == null) {
            throw new IllegalStateException("Must call openCache() first!");
        }
        DiskLruCache.Snapshot snapShot = mCache.get(keyCache);
        // The caller must close the returned stream.
        return snapShot == null ? null : snapShot.getInputStream(0);
    }



    public static void syncLog() {
        try {
            // Requires openCache to have run, because flush is called on mCache directly.
            mCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
