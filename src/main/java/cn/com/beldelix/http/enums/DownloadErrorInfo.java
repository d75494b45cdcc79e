/*
 * Failure kinds passed to OnDownloadListener's error callback.
 */
package cn.com.beldelix.http.enums;

/**
 * 
 * <br>类描述: 下载错误
 */
public enum DownloadErrorInfo {
	ERROR_URL, ERROR_NETWORK, ERROR_DOWNLOAD
}
