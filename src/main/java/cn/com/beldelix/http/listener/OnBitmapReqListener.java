/*
 * Callbacks for an image request: a start signal, the Bitmap on success, or a failure.
 */
package cn.com.beldelix.http.listener;

import android.graphics.Bitmap;

/** 
 * 
 * <br>类描述: 图片请求回调接口
 */
public interface OnBitmapReqListener {
	
	void onStart();
	
    void onFinish(Bitmap bitmap);
    
    void onError();
    
}
