/*
 * Blocking HTTP helpers over HttpURLConnection that return null on failure, log IOExceptions and
 * disconnect in finally.
 */
package cn.com.beldelix.http.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.com.beldelix.http.enums.RequestType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * 
 * <br>类描述: HTTP请求工具
 */
public class HttpUtils {

	private static final String TAG = HttpUtils.class.getSimpleName();

	/**
	 * 方法描述: GET获取图片, 失败或状态非200时返回null
	 */
	public static Bitmap sendGetBitmapRequest(String reqUrl) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(reqUrl).openConnection();
			// Only 200 is accepted; BitmapFactory may still return null for data that is not an
			// image.
			if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) return null;
			try (InputStream in = connection.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (IOException e) {
			HttpLog.e(TAG, "get bitmap failed: " + e);
			return null;
		} finally {
			if (null != connection) connection.disconnect();
		}
	}

	/**
	 * 方法描述: GET或POST请求, 失败或状态非2xx时返回null
	 */
	public static String sendRequest(RequestType requestType, String reqUrl, String param) {
		boolean post = RequestType.POST == requestType;
		// GET params go into the query: echo?q=0 with a=1&b=x becomes echo?q=0&a=1&b=x; an empty
		// param leaves the URL unchanged.
		if (!post && !TextUtils.isEmpty(param)) reqUrl += (reqUrl.contains("?") ? "&" : "?") + param;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(reqUrl).openConnection();
			if (post) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					// A null param still sends a POST, with an empty body.
					if (null != param) out.write(param.getBytes("UTF-8"));
				}
			}
			// Integer division picks the 2xx range: 204 / 100 is 2, 302 / 100 is 3.
			if (2 != connection.getResponseCode() / 100) return null;
			try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
				// The \A delimiter makes the whole stream one token; an empty body has no token
				// and yields an empty string, not null.
				return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
			}
		} catch (IOException e) {
			HttpLog.e(TAG, "request failed: " + e);
			return null;
		} finally {
			if (null != connection) connection.disconnect();
		}
	}

}
