/*
 * Callbacks for HttpUtil: getData runs on the worker thread, and end runs afterwards through its
 * handler.
 */
package com.zy.jq.utils;

public interface OnHttpBack {
	//HTTP请求结果
	void getData(String rtnStr, String url) throws Exception;
	void end(String rtnStr, String url) throws Exception;
}
