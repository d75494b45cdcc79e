/*
 * Global switch gating the library's error logs.
 */
package cn.com.beldelix.http.utils;

import android.util.Log;

/**
 * 
 * <br>类描述: 日志工具, 默认显示
 */
public class HttpLog {

	/**
	 * Volatile, so a switch made on one thread is seen by logging on other threads.
	 */
	private static volatile boolean mShowLogCat = true;

	/**
	 * 方法描述: 配置日志是否显示
	 */
	public static void showLogCat(boolean showLogCat) {
		mShowLogCat = showLogCat;
	}

	public static void e(String tag, String msg) {
		if (mShowLogCat) Log.e(tag, msg);
	}

}
