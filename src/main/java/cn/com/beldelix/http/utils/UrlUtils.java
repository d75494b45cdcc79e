/*
 * Thin wrapper over the platform's http/https URL check.
 */
package cn.com.beldelix.http.utils;

import android.webkit.URLUtil;

/**
 * 
 * <br>类描述: URL工具
 */
public class UrlUtils {

	/**
	 * 方法描述: 是否为http或https地址
	 */
	public static boolean isNetworkUrl(String url) {
		return URLUtil.isNetworkUrl(url);
	}

}
