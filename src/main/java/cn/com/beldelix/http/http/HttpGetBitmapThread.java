/*
 * Downloads one image off the calling thread and delivers it back through a Handler bound to the
 * thread that constructed this object. run fetches the Bitmap via HttpUtils and wraps it in a
 * Message. The Handler callback then reports onFinish or onError to the listener.
 */
package cn.com.beldelix.http.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.beldelix.http.listener.OnBitmapReqListener;
import cn.com.beldelix.http.utils.HttpLog;
import cn.com.beldelix.http.utils.HttpUtils;

/**
 * 
 * <br>类描述: 获取图片线程
 */
public class HttpGetBitmapThread extends Thread {
	private static final String TAG = HttpGetBitmapThread.class.getSimpleName();

	/** 请求的URL */
	private String mReqUrl;

	/** 发送消息执行结果用 */
	private int HANDLE_RESULT = 1;

	private OnBitmapReqListener mOnBitmapReqListener = null;

	public HttpGetBitmapThread(Context context, String uri, OnBitmapReqListener onBitmapReqListener) {
		mReqUrl = uri;
		mOnBitmapReqListener = onBitmapReqListener;
	}

	@Override
	public void run() {
		super.run();

		setName(TAG);
		HttpLog.e(TAG, "start get bitmap from clouds");
		Bitmap bitmap = HttpUtils.sendGetBitmapRequest(mReqUrl);
		sendMessage(HANDLE_RESULT, bitmap);
	}

	/**
	 * 方法描述: 将结果发送到Handler处理
	 * 
	 * @param what 消息类型
	 * @param data 消息数据
	 */
	private void sendMessage(int what, Object data) {
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.obj = data;
		mHandler.sendMessage(message);
	}

	/**
	 * The Handler is built during construction, so it uses the constructing thread's Looper, and
	 * that thread must have one. Listener callbacks therefore run on that thread, not on this
	 * worker thread.
	 */
	private final Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (null == mOnBitmapReqListener) return true;
			if (msg.what == HANDLE_RESULT) {
				Bundle bundle = msg.getData();
				if (null == bundle) {
					mOnBitmapReqListener.onError();
					return true;
				}
				Bitmap bitmap = (Bitmap) msg.obj;
				// A null bitmap from the request is treated as a failure.
				if (null == bitmap) {
					mOnBitmapReqListener.onError();
					return true;
				}
				// An exception thrown by the listener's onFinish is caught and reported as
				// onError, so the listener may receive both calls for one request.
				try {
					mOnBitmapReqListener.onFinish(bitmap);
				} catch (Exception e) {
					mOnBitmapReqListener.onError();
					e.printStackTrace();
				}
			}
			return true;
		}
	});

}
