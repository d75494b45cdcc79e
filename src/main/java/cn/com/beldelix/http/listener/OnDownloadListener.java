/*
 * Callbacks for a download's start, its failure with a DownloadErrorInfo, and the finished file.
 */
package cn.com.beldelix.http.listener;

import java.io.File;

import cn.com.beldelix.http.enums.DownloadErrorInfo;

/** 
 * 
 * <br>类描述: 下载回调接口
 */
public interface OnDownloadListener {

	void onStartDownload();

	void onErrorDownload(DownloadErrorInfo downloadErrorInfo);

	void onFinishDownload(File file);

}
