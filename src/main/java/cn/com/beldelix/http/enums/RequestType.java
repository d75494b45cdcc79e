package cn.com.beldelix.http.enums;

/**
 * 
 * <br>类描述: 请求方式
 */
public enum RequestType {
	GET, POST
}
