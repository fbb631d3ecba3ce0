package com.ixmeto.xixiaoqu.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamTools {

	/**
	 * 把 InputStream　输入流转换成String
	 * 
	 * @param in
	 *            输入流
	 * @return String 字符串
	 */
	public static String covert2String(InputStream in) {
		String result = "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding happens only after all bytes are collected, so multi-byte characters split
			// across 1024-byte reads stay intact.
			result = new String(out.toByteArray(), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			// A failed read is told as HttpTools tells any failure, never as an empty body or null.
			result = "error";
		} finally {
			if (in != null || out != null) {
				try {
					in.close();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}
}
