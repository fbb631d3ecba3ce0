package com.ixmeto.xixiaoqu.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixmeto.xixiaoqu.LoginMainActivity;
import com.ixmeto.xixiaoqu.bean.BBSModel;
import com.ixmeto.xixiaoqu.bean.Poll;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

/**
 * Shared helpers: image display through ImageLoader, dialogs, the login check, bitmap and base64
 * work. Callers always pass complete image URLs ("http://..." or "file://...").
 */
public class XixiaoquUtils {

	/** Longest side, in pixels, of a picture uploaded to an album. */
	private static final int GALLERY_MAX_SIDE = 1280;
	/** Longest side, in pixels, of a picture uploaded with a post, a vote or a new group/activity. */
	private static final int BBS_MAX_SIDE = 800;

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	private static void display(String url, ImageView imageView,
			DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/** A user's avatar. */
	public static void displayUserImage(String url, ImageView imageView) {
		display(url, imageView, Options.getUserOptions());
	}

	/** A group icon. */
	public static void displayGroupImage(String url, ImageView imageView) {
		display(url, imageView, Options.getListOptions());
	}

	/** A group icon in the main group list. */
	public static void displayGroupMainListImage(String url, ImageView imageView) {
		display(url, imageView, Options.getListOptions());
	}

	/** A whole photo. */
	public static void displayActivityImage(String url, ImageView imageView) {
		display(url, imageView, Options.getListOptions());
	}

	/** The large picture of an activity row. */
	public static void displayBigActivityImage(String url, ImageView imageView) {
		display(url, imageView, Options.getListactOptions());
	}

	/** A small picture: post and vote images, sponsor logo. */
	public static void displaySmallActivityImage(String url, ImageView imageView) {
		display(url, imageView, Options.getListOptions());
	}

	/** The small picture of a recommended-activity row. */
	public static void displaySmallRecActivityImage(String url,
			ImageView imageView) {
		display(url, imageView, Options.getListactOptions());
	}

	/** A picture in a list or grid, often a local "file://" one. */
	public static void displayListImage(String url, ImageView imageView) {
		display(url, imageView, Options.getListOptions());
	}

	/** A picture being added or edited, and comment avatars. */
	public static void displayImprovementImage(String url, ImageView imageView) {
		display(url, imageView, Options.getListOptions());
	}

	/**
	 * Shows the dialog centred at its own size, without window padding; a touch outside closes it.
	 */
	public static void displayDialog(Dialog dialog) {
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * True when a user is logged in (a stored "uid"). Otherwise the login screen is opened and false
	 * is returned, so the caller stops its action.
	 */
	public static boolean checkLogin(Context context) {
		String uid = SharedPreferencesTools.getInstance(context).getValue("uid");
		if (uid != null && !uid.isEmpty()) {
			return true;
		}
		Intent intent = new Intent(context, LoginMainActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return false;
	}

	/**
	 * Sets the post's vote count to the sum of its options' counts.
	 */
	public static void calPollValues(BBSModel model) {
		int total = 0;
		List<Poll> polls = model.getPolls();
		for (Poll poll : polls) {
			total += poll.getVnum();
		}
		model.setVoteNum(total);
	}

	/**
	 * Downloads a picture. Blocks, so call it from a worker thread. Gives null on any failure.
	 */
	public static Bitmap getHttpBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads a picture from the image disk cache: one ImageLoader has downloaded for this URL, or one
	 * stored with saveBitmap under this key. Never uses the network; null when nothing is cached.
	 */
	public static Bitmap loadImageBitmap(String key) {
		File file = DiskCacheUtils.findInCache(key, ImageLoader.getInstance()
				.getDiskCache());
		if (file == null) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Stores a picture in the image disk cache under key, for loadImageBitmap.
	 */
	public static void saveBitmap(String key, Bitmap bitmap) {
		try {
			ImageLoader.getInstance().getDiskCache().save(key, bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A copy of the bitmap turned clockwise by degrees.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * The file's bytes, unchanged, as base64.
	 */
	public static String encodeBase64File(String path) throws IOException {
		File file = new File(path);
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * The picture scaled down for an album upload, as base64 JPEG.
	 */
	public static String compressWithBase64file(String path) throws IOException {
		return compressToBase64(path, GALLERY_MAX_SIDE, 85);
	}

	/**
	 * The picture scaled down for a post, vote, group or activity upload, as base64 JPEG.
	 */
	public static String compressWithBase64fileForBBS(String path)
			throws IOException {
		return compressToBase64(path, BBS_MAX_SIDE, 75);
	}

	private static String compressToBase64(String path, int maxSide, int quality)
			throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= maxSide
				|| opts.outHeight / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			throw new IOException("cannot decode image " + path);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w > maxSide || h > maxSide) {
			float scale = (float) maxSide / Math.max(w, h);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
					Math.round(w * scale), Math.round(h * scale), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		bitmap.recycle();
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * The file-system path behind a picked picture's Uri (file, content or document Uri), or null
	 * when it has none.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (Build.VERSION.SDK_INT >= 19
				&& DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri
					.getAuthority())) {
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/"
							+ split[1];
				}
				return null;
			}
			if ("com.android.providers.media.documents".equals(uri
					.getAuthority()) && split.length > 1) {
				return queryDataColumn(context,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?",
						new String[] { split[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return queryDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String queryDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection,
				selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
