package com.ixmeto.xixiaoqu.utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The one gateway for server calls. Call it from a worker thread: it blocks until the answer is read.
 */
public class HttpTools {

	/**
	 * POSTs params as UTF-8 form data to url (which already carries its ?action=...) and returns the
	 * response body. Any failure (no connection, timeout, non-200 answer) gives the literal "error",
	 * never null.
	 */
	public static String getData(Map<String, String> params, String url) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
					body.append('=');
					if (entry.getValue() != null) {
						body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.flush();
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "error";
			}
			return InputStreamTools.covert2String(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
