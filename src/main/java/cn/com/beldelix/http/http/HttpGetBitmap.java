/*
 * Fetches an image on a background thread. The public call hands the URL and listener to a new
 * HttpGetBitmapThread and returns at once, so the result arrives later through the listener.
 */
package cn.com.beldelix.http.http;

import android.content.Context;

import cn.com.beldelix.http.listener.OnBitmapReqListener;

/**
 * 描述: 单纯获取图片
 *
 */
public class HttpGetBitmap {

	private static final String TAG = HttpGetBitmap.class.getSimpleName();

	private Context mApplicationContext = null;

	public HttpGetBitmap(Context context) {
		if (null == mApplicationContext)
			mApplicationContext = context.getApplicationContext();
	}

	/**
	 *
	 * @param reqUrl
	 *            方法描述: 从网络获取图片
	 */
	public boolean getBitmapFromClouds(String reqUrl, OnBitmapReqListener onBitmapReqListener) {
		return getBitmap(mApplicationContext, reqUrl, onBitmapReqListener);
	}

	/**
	 *
	 * @param context
	 * @param reqUrl
	 * @return 方法描述: 启动获取图片线程
	 */
	private boolean getBitmap(Context context, String reqUrl, OnBitmapReqListener onBitmapReqListener) {
		// Returns true as soon as the thread is started, whatever the download outcome. Success or
		// failure is reported only through the listener.
		new HttpGetBitmapThread(context, reqUrl, onBitmapReqListener).start();
		return true;
	}

}
