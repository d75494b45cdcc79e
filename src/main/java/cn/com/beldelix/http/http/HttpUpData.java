/*
 * Builds a URL-encoded form string from a parameter map for GET queries or POST bodies.
 */
package cn.com.beldelix.http.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 
 * <br>类描述: 请求参数整理
 */
public class HttpUpData {

	/**
	 * 方法描述: 将参数拼成"k1=v1&k2=v2", 键与值按UTF-8编码; 无参数时为""
	 */
	public String obtainParams(Map<String, Object> params) {
		StringBuilder builder = new StringBuilder();
		if (null == params) return "";
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (builder.length() > 0) builder.append('&');
				// Encoding turns {s=a b&c} into s=a+b%26c; a null value becomes the text null, and
				// pairs follow the map's iteration order.
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return builder.toString();
	}

}
