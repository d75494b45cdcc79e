/*
 * Single entry point for HTTP requests, image fetches and multi-threaded file downloads. A
 * process-wide instance, created once through getInstance, holds the application context plus one
 * HttpSendData and one HttpGetBitmap that every call reuses. Each public method checks its
 * listener, the URL and network availability before handing off. Failures of the URL or network
 * check are reported through the listener and, where a boolean is returned, as false.
 */
package cn.com.beldelix.http.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.com.beldelix.http.download.DownloadRunnable;
import cn.com.beldelix.http.enums.DownloadErrorInfo;
import cn.com.beldelix.http.enums.RequestType;
import cn.com.beldelix.http.enums.ReturnInfo;
import cn.com.beldelix.http.http.HttpGetBitmap;
import cn.com.beldelix.http.http.HttpSendData;
import cn.com.beldelix.http.listener.OnBitmapReqListener;
import cn.com.beldelix.http.listener.OnDownloadListener;
import cn.com.beldelix.http.listener.OnHttpReqListener;
import cn.com.beldelix.http.listener.OnHttpRequestListener;
import cn.com.beldelix.http.utils.HttpLog;
import cn.com.beldelix.http.utils.NetUtils;
import cn.com.beldelix.http.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <br>类描述: HTTP请求、下载外部管理类
 */
public class HttpManager {

	private static final String TAG = HttpManager.class.getSimpleName();

	private HttpSendData mHttpSendData = null;

	private HttpGetBitmap mHttpGetBitmap = null;

	private Context mApplicationContext = null;

	/**
	 * Holds the singleton; it is written only inside the synchronized getInstance.
	 */
	private static volatile HttpManager mHttpManager = null;

	/**
	 * Stores only the application context, so the long-lived singleton does not keep an Activity
	 * or other short-lived context alive.
	 */
	private HttpManager(Context context) {
		if (null == mApplicationContext) mApplicationContext = context.getApplicationContext();
		if (null == mHttpSendData) mHttpSendData = new HttpSendData(mApplicationContext);
		if (null == mHttpGetBitmap) mHttpGetBitmap = new HttpGetBitmap(mApplicationContext);
	}

	/**
	 * 方法描述: 单例
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static HttpManager getInstance(Context context) {
		// The context is used only on the first call. Later calls return the existing instance and
		// ignore their argument.
		if (null == mHttpManager) {
			mHttpManager = new HttpManager(context.getApplicationContext());
		}
		return mHttpManager;
	}
	
	/**
	 * 
	 * @param b 方法描述: 配置日志是否显示
	 */
	public void showLog(boolean b){
		HttpLog.showLogCat(b);
	}
	
	/**
	 * 
	 * @param requestType
	 * @param reqUrl
	 * @param reqMap
	 * @return
	 * </p>
	 * 参数讲解: <br>
	 * 	1. requestType: 请求方式 <br>
	 * 	2. reqUrl: 请求地址 <br>
	 * 	3. reqMap: 请求参数 <br>
	 * 	4. onHttpRequestListener: 请求回调 <br>
	 * </p>
	 * 方法描述: 请求方法(不支持返回JSON解析)
	 */
	@Deprecated
	public boolean request(RequestType requestType, String reqUrl, Map<String, Object> reqMap, OnHttpRequestListener onHttpRequestListener) {
		// A null listener makes the call return false with only a log entry, since there is
		// nowhere to report the failure.
		if (null == onHttpRequestListener) {
			HttpLog.e(TAG, "OnHttpRequestListener is null");
			return false;
		}
		// Failures here are reported as a false flag and a map with a single msg entry. Unlike the
		// newer overloads, onRequestStart is not called when validation fails.
		Map<String, Object> requestMap = new HashMap<String, Object>();
		if (!UrlUtils.isNetworkUrl(reqUrl)) {
			requestMap.put("msg", "req url invalid");
			onHttpRequestListener.onRequestResult(false, requestMap);
			return false;
		}
		if (!isConnectNet()) {
			requestMap.put("msg", "network invalid");
			onHttpRequestListener.onRequestResult(false, requestMap);
			return false;
		}
		onHttpRequestListener.onRequestStart();
		// The map is turned into a parameter string before sending; the return value is whatever
		// sendData2Clouds reports.
		String param = mHttpSendData.getHttpUpData().obtainParams(reqMap);
		return mHttpSendData.sendData2Clouds(requestType, reqUrl, param, onHttpRequestListener);
	}

	/**
	 * 方法描述: 请求方法(参数为Map)
	 * 
	 * @param requestType 请求方式
	 * @param requestUrl 请求地址
	 * @param requestMap 请求参数
	 * @param parseJSON 是否解析JSON
	 * @param onHttpReqListener 请求执行结果监听接口
	 * @return
	 */
	public boolean request(RequestType requestType, String requestUrl, Map<String, Object> requestMap, boolean parseJSON, OnHttpReqListener onHttpReqListener) {
		if (null == onHttpReqListener) {
			HttpLog.e(TAG, "onHttpReqListener is null");
			return false;
		}
		// A non-null listener gets onRequestStart first, even when the URL or network check then
		// fails with ERROR_URL or ERROR_NETWORK and a null result.
		onHttpReqListener.onRequestStart();
		if (!UrlUtils.isNetworkUrl(requestUrl)) {
			onHttpReqListener.onRequestResult(ReturnInfo.ERROR_URL, null);
			return false;
		}
		if (!isConnectNet()) {
			onHttpReqListener.onRequestResult(ReturnInfo.ERROR_NETWORK, null);
			return false;
		}
		String param = mHttpSendData.getHttpUpData().obtainParams(requestMap);
		return mHttpSendData.sendData2Clouds(requestType, requestUrl, param, parseJSON, onHttpReqListener);
	}

	/**
	 * 
	 * @param requestType 请求方式
	 * @param requestUrl 请求地址
	 * @param param 请求参数字符串
	 * @param parseJSON 是否解析json
	 * @param onHttpReqListener 请求回调接口
	 * @return 方法描述: 请求方法(参数为字符串)
	 */
	public boolean request(RequestType requestType, String requestUrl, String param, boolean parseJSON, OnHttpReqListener onHttpReqListener) {
		if (null == onHttpReqListener) {
			HttpLog.e(TAG, "onHttpReqListener is null");
			return false;
		}
		onHttpReqListener.onRequestStart();
		if (!UrlUtils.isNetworkUrl(requestUrl)) {
			onHttpReqListener.onRequestResult(ReturnInfo.ERROR_URL, null);
			return false;
		}
		if (!isConnectNet()) {
			onHttpReqListener.onRequestResult(ReturnInfo.ERROR_NETWORK, null);
			return false;
		}
		// The parameter string is passed through unchanged, unlike the Map overload, which builds
		// it with obtainParams.
		return mHttpSendData.sendData2Clouds(requestType, requestUrl, param, parseJSON, onHttpReqListener);
	}
	
	/**
	 * 
	 * @param requestUrl
	 * @param onBitmapReqListener
	 * @return
	 * </p>
	 * 参数讲解:
	 * 1. requestUrl: 请求图片地址<br>
	 * 2. onBitmapReqListener: 回调接口<br>
	 * </p>
	 * 方法描述: 请求图片
	 */
	public boolean requestBitmap(String requestUrl, OnBitmapReqListener onBitmapReqListener) {
		if (null == onBitmapReqListener) {
            HttpLog.e(TAG, "onBitmapReqListener is null");
            return false;
		}
		// As with the newer request overloads, onStart comes before validation. A bad URL and an
		// unavailable network both give the same onError, with no detail to tell them apart.
		onBitmapReqListener.onStart();
		if (!UrlUtils.isNetworkUrl(requestUrl)) {
			onBitmapReqListener.onError();
			return false;
		}
		if (!isConnectNet()) {
			onBitmapReqListener.onError();
			return false;
		}
		// Returns true once the fetch thread is started; the image itself arrives later through
		// the listener.
		return mHttpGetBitmap.getBitmapFromClouds(requestUrl, onBitmapReqListener);
	}
	
	/**
	 * 
	 * @param downloadUrl 下载地址
	 * @param fileSaveDir 文件保存路径
	 * @param fileName 保存文件名
	 * @param threadNum 下载线程数
	 * @param onDownloadListener 下载回调接口
	 * @return void 方法描述: 下载方法
	 */
	public void download(String downloadUrl, String fileSaveDir, String fileName, int threadNum, OnDownloadListener onDownloadListener) {
		if (null == onDownloadListener) {
			HttpLog.e(TAG, "onDownloadListener is null");
			return;
		}
		if (!UrlUtils.isNetworkUrl(downloadUrl)) {
            onDownloadListener.onErrorDownload(DownloadErrorInfo.ERROR_URL);
            return;
        }
        if (!isConnectNet()) {
            onDownloadListener.onErrorDownload(DownloadErrorInfo.ERROR_NETWORK);
            return;
        }
        // Runnables are looked up by URL, so a download of a URL that already has one is silently
        // ignored, even if the directory or file name differ. No thread is started and no callback
        // fires. onStartDownload is called only for a newly created download.
        DownloadRunnable downloadRunnable = DownloadRunnable.getDownloadRunnableMap(downloadUrl);
        if (null == downloadRunnable) {
            downloadRunnable = new DownloadRunnable(mApplicationContext, downloadUrl, fileSaveDir, fileName, threadNum, onDownloadListener);
            new Thread(downloadRunnable).start();
            onDownloadListener.onStartDownload();
        }
	}
	
	/**
	 * 
	 * @param downloadUrl 方法描述: 停止下载
	 */
	public void stopDownload(String downloadUrl) {
		// A null or empty URL is ignored, and a URL with no registered runnable is a no-op.
		if (TextUtils.isEmpty(downloadUrl)) return;
		DownloadRunnable downloadRunnable = DownloadRunnable.getDownloadRunnableMap(downloadUrl);
		if (null != downloadRunnable) {
			downloadRunnable.stopDownLoad();
		}
	}

	/**
	 * 
	 * @return 方法描述: 判断网络状态
	 */
	private boolean isConnectNet() {
		// Shared by all public methods as the network precondition, checked with the stored
		// application context.
		return NetUtils.isNetworkAvailable(mApplicationContext);
	}
	
}
