/*
 * Reports whether the platform's connectivity service has an active, connected network.
 */
package cn.com.beldelix.http.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 
 * <br>类描述: 网络状态工具
 */
public class NetUtils {

	/**
	 * 方法描述: 当前网络是否已连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as offline.
		NetworkInfo networkInfo = null == connectivityManager ? null : connectivityManager.getActiveNetworkInfo();
		return null != networkInfo && networkInfo.isConnected();
	}

}
