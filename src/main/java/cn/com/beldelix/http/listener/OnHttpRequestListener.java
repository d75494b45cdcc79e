/*
 * Callbacks for a request's start and its success flag with a result map.
 */
package cn.com.beldelix.http.listener;

import java.util.Map;

/** 
 * 
 * <br>类描述: 请求回调接口: 成功时结果在"result", 失败时原因在"msg"
 */
public interface OnHttpRequestListener {

	void onRequestStart();

	void onRequestResult(boolean success, Map<String, Object> resultMap);

}
