/*
 * Callbacks for a request's start and its ReturnInfo outcome with a result.
 */
package cn.com.beldelix.http.listener;

import cn.com.beldelix.http.enums.ReturnInfo;

/** 
 * 
 * <br>类描述: 请求回调接口: 结果为String或JSONObject, 出错时为null
 */
public interface OnHttpReqListener {

	void onRequestStart();

	void onRequestResult(ReturnInfo returnInfo, Object result);

}
