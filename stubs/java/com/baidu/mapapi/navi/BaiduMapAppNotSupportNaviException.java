// Stand-in for the Baidu map navigation SDK (a host app: Baidu Maps): thrown when the Baidu Maps
// app is missing, which it always is here.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
