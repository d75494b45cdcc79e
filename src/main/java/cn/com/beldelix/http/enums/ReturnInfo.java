/*
 * Outcome of a request: success, or which stage failed.
 */
package cn.com.beldelix.http.enums;

/**
 * 
 * <br>类描述: 请求结果
 */
public enum ReturnInfo {
	SUCCESS, ERROR_URL, ERROR_NETWORK, ERROR_SERVER, ERROR_JSON
}
