/*
 * Fetches one URL into a file using a pool of range requests and reports the outcome once through
 * OnDownloadListener. Construction registers the task in a static map by URL, replacing any
 * earlier entry for it. run() probes the length with a plain GET, pre-sizes the file, splits it
 * into equal ranges for downloadPart, and waits on every part. Both stopDownLoad and the end of
 * run unregister the task, and the result is posted to the constructing thread, where a set stop
 * flag drops it.
 */
package cn.com.beldelix.http.download;

import android.content.Context;
import android.os.Handler;

import cn.com.beldelix.http.enums.DownloadErrorInfo;
import cn.com.beldelix.http.listener.OnDownloadListener;
import cn.com.beldelix.http.utils.HttpLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 
 * <br>类描述: 多线程下载, 以下载地址登记
 */
public class DownloadRunnable implements Runnable {

	private static final String TAG = DownloadRunnable.class.getSimpleName();

	/**
	 * Keyed by download URL; the two-argument remove used elsewhere keeps a finished or stopped
	 * task from dropping a newer task registered for the same URL.
	 */
	private static final Map<String, DownloadRunnable> mDownloadRunnableMap = new ConcurrentHashMap<String, DownloadRunnable>();

	private String mDownloadUrl;

	private File mFile;

	private int mThreadNum;

	private OnDownloadListener mOnDownloadListener = null;

	/**
	 * Read by every part thread and by the posted callback, hence volatile.
	 */
	private volatile boolean mStop = false;

	/** 回调在创建本对象的线程执行 */
	private final Handler mHandler = new Handler();

	public DownloadRunnable(Context context, String downloadUrl, String fileSaveDir, String fileName, int threadNum, OnDownloadListener onDownloadListener) {
		mDownloadUrl = downloadUrl;
		mFile = new File(fileSaveDir, fileName);
		mThreadNum = threadNum;
		mOnDownloadListener = onDownloadListener;
		mDownloadRunnableMap.put(downloadUrl, this);
	}

	/**
	 * 方法描述: 该地址下载中的任务, 没有时为null
	 */
	public static DownloadRunnable getDownloadRunnableMap(String downloadUrl) {
		return mDownloadRunnableMap.get(downloadUrl);
	}

	/**
	 * 方法描述: 停止下载, 之后不再回调
	 */
	public void stopDownLoad() {
		mStop = true;
		mDownloadRunnableMap.remove(mDownloadUrl, this);
	}

	@Override
	public void run() {
		boolean finished = false;
		try {
			HttpURLConnection connection = open(null);
			long length = connection.getContentLengthLong();
			connection.disconnect();
			if (length <= 0) throw new IOException("unknown length");
			mFile.getParentFile().mkdirs();
			try (RandomAccessFile randomAccessFile = new RandomAccessFile(mFile, "rw")) {
				randomAccessFile.setLength(length);
			}
			// Ceiling division so the blocks cover every byte: 5000 bytes over 3 threads gives
			// 1667, so ranges 0-1666, 1667-3333 and 3334-4999. A thread count of zero throws here
			// and ends as an error callback.
			long block = (length + mThreadNum - 1) / mThreadNum;
			ExecutorService executor = Executors.newFixedThreadPool(mThreadNum);
			List<Future<Object>> parts = new ArrayList<Future<Object>>();
			for (long start = 0; start < length; start += block) {
				long from = start;
				parts.add(executor.submit(() -> downloadPart(from, Math.min(length, from + block) - 1)));
			}
			// Already submitted parts still run; get() then rethrows a part's failure as
			// ExecutionException, which leaves finished false.
			executor.shutdown();
			for (Future<Object> part : parts) part.get();
			finished = true;
		} catch (Exception e) {
			HttpLog.e(TAG, "download failed: " + e);
		}
		mDownloadRunnableMap.remove(mDownloadUrl, this);
		boolean success = finished;
		mHandler.post(() -> {
			// Checked when the message runs, so a stop issued after the download ended but before
			// delivery still suppresses the callback.
			if (mStop) return;
			if (success) mOnDownloadListener.onFinishDownload(mFile);
			else mOnDownloadListener.onErrorDownload(DownloadErrorInfo.ERROR_DOWNLOAD);
		});
	}

	/**
	 * 方法描述: 下载start到end的部分
	 */
	private Object downloadPart(long start, long end) throws IOException {
		HttpURLConnection connection = open("bytes=" + start + "-" + end);
		try (InputStream in = connection.getInputStream(); RandomAccessFile randomAccessFile = new RandomAccessFile(mFile, "rw")) {
			// Each part writes only its own byte range of the pre-sized file, and the ranges do
			// not overlap.
			randomAccessFile.seek(start);
			byte[] buffer = new byte[8192];
			int count;
			while (!mStop && -1 != (count = in.read(buffer))) randomAccessFile.write(buffer, 0, count);
		} finally {
			connection.disconnect();
		}
		return null;
	}

	/**
	 * 方法描述: 打开连接, 状态非200或206时抛出IOException
	 */
	private HttpURLConnection open(String range) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(mDownloadUrl).openConnection();
		if (null != range) connection.setRequestProperty("Range", range);
		// Accepts 200 for the length probe and 206 for range requests; any other status
		// disconnects and throws.
		int code = connection.getResponseCode();
		if (HttpURLConnection.HTTP_OK != code && HttpURLConnection.HTTP_PARTIAL != code) {
			connection.disconnect();
			throw new IOException("status " + code);
		}
		return connection;
	}

}
