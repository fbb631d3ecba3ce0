package com.ixmeto.xixiaoqu.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with three passes of a box blur, which comes close to a Gaussian blur.
 */
public class FastBlur {

	/**
	 * Returns the blurred bitmap. When canReuseInBitmap is true and sentBitmap is mutable it is blurred
	 * in place; otherwise a copy is blurred and sentBitmap is left as it was.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius,
			boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			blurLine(pix, tmp, w, h, 1, w, radius);
			blurLine(tmp, pix, h, w, w, 1, radius);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * One box-blur pass along lines of length len; step is the distance between neighbours in a line,
	 * lineStep the distance between the starts of two lines. Edge pixels are repeated outwards.
	 */
	private static void blurLine(int[] src, int[] dst, int len, int lines,
			int step, int lineStep, int radius) {
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = src[start + clamp(i, len) * step];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				dst[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16)
						| ((sg / div) << 8) | (sb / div);
				int in = src[start + clamp(i + radius + 1, len) * step];
				int out = src[start + clamp(i - radius, len) * step];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
