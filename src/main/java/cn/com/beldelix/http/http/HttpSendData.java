/*
 * Runs a request through HttpUtils.sendRequest on a new thread and posts the outcome back through
 * a Handler made on the calling thread, so that thread needs a Looper and receives the callback.
 * One variant reports a boolean plus a map, the other a ReturnInfo plus the raw body or a parsed
 * JSONObject. Both return true as soon as the thread is started, whatever the request's outcome.
 */
package cn.com.beldelix.http.http;

import android.content.Context;
import android.os.Handler;

import cn.com.beldelix.http.enums.RequestType;
import cn.com.beldelix.http.enums.ReturnInfo;
import cn.com.beldelix.http.listener.OnHttpReqListener;
import cn.com.beldelix.http.listener.OnHttpRequestListener;
import cn.com.beldelix.http.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <br>类描述: 发送请求, 结果经Handler回到调用线程
 */
public class HttpSendData {

	private static final String TAG = HttpSendData.class.getSimpleName();

	private final HttpUpData mHttpUpData = new HttpUpData();

	public HttpSendData(Context context) {
	}

	public HttpUpData getHttpUpData() {
		return mHttpUpData;
	}

	/**
	 * 方法描述: 发送请求, 成功时结果在"result", 失败时原因在"msg"
	 */
	public boolean sendData2Clouds(RequestType requestType, String reqUrl, String param, OnHttpRequestListener onHttpRequestListener) {
		Handler handler = new Handler();
		new Thread(() -> {
			String result = HttpUtils.sendRequest(requestType, reqUrl, param);
			Map<String, Object> resultMap = new HashMap<String, Object>();
			if (null == result) resultMap.put("msg", "server error");
			else resultMap.put("result", result);
			handler.post(() -> onHttpRequestListener.onRequestResult(null != result, resultMap));
		}, TAG).start();
		return true;
	}

	/**
	 * 方法描述: 发送请求, 结果为String, 或parseJSON时为JSONObject
	 */
	public boolean sendData2Clouds(RequestType requestType, String reqUrl, String param, boolean parseJSON, OnHttpReqListener onHttpReqListener) {
		Handler handler = new Handler();
		new Thread(() -> {
			String body = HttpUtils.sendRequest(requestType, reqUrl, param);
			// A null body stands for any IOException or non-2xx status inside sendRequest.
			ReturnInfo returnInfo = null == body ? ReturnInfo.ERROR_SERVER : ReturnInfo.SUCCESS;
			Object result = body;
			if (null != body && parseJSON) {
				try {
					result = new JSONObject(body);
				} catch (JSONException e) {
					// An unparseable body is reported as ERROR_JSON with a null result instead of
					// the text.
					returnInfo = ReturnInfo.ERROR_JSON;
					result = null;
				}
			}
			// Copied into final locals so the posted lambda can capture them.
			ReturnInfo info = returnInfo;
			Object data = result;
			handler.post(() -> onHttpReqListener.onRequestResult(info, data));
		}, TAG).start();
		return true;
	}

}
