/*
 * Runs one form POST on a background thread and reports to a caller that is both a Context and an
 * OnHttpBack. The caller puts a relative path under the key "url" in the parameter map and calls
 * the instance HttpPost, which may show the app's progress dialog and then starts the thread. run
 * sends the request through the static HttpPost, passes the body to getData on the worker thread,
 * then messages handler, which calls end and stops the dialog. An instance can run only once,
 * because a Thread cannot be started twice.
 */
package com.zy.jq.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtil extends Thread{
	private Context context;
	private Map<String,String> parameterMap;//参数列表
	private OnHttpBack onHttpBack;
	private String url;
	private boolean isShowProgress;
	private String content;
	private String progressPrompt;
	private final int NORMAL=1;
	private final int EXCEPTION=2;
	@SuppressLint("HandlerLeak")
	public Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NORMAL:
				synchronized (HttpUtil.class) {
					try {
						onHttpBack.end(content, url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			case EXCEPTION:
				Toast.makeText(context, "网络未连接，请检查", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
			ChuiziApp.czapp.stopProgressDialog();
		}
	};
	
	/**
	 * The first argument is cast to both Context and OnHttpBack, so an object that is not both
	 * throws ClassCastException here.
	 */
	public HttpUtil(Object onHttpBack,Map<String,String> parameterMap,boolean isShowProgress,String progressPrompt){
		this.context=(Context) onHttpBack;
		this.onHttpBack=(OnHttpBack) onHttpBack;
		this.parameterMap=parameterMap;
		this.url=String.valueOf(parameterMap.get("url"));
		this.isShowProgress=isShowProgress;
		this.progressPrompt=progressPrompt;
		
	}
	
	public void HttpPost(){
		if(isShowProgress){
			ChuiziApp.czapp.startProgressDialog(context, progressPrompt);
		}
		this.start();
	}
	
	public void run() {
		if(this.url!=null && !"".equals(url)){
			
				if(ChuiziApp.isNetworkConnected()){
					try {
						content=HttpUtil.HttpPost("http://api.example/API/" + this.url, parameterMap);
						onHttpBack.getData(content,url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else{
					handler.sendEmptyMessage(EXCEPTION);
				}
		}
		// NORMAL is sent on every path, even after EXCEPTION, so end always runs; content is still
		// null when no request was made.
		handler.sendEmptyMessage(NORMAL);
		
	}
	
	/**
	 * Posts every entry, "url" included, as a UTF-8 form body with 5000 ms socket and connection
	 * timeouts. Returns the body only on status 200; any other status or any exception gives "".
	 * Each call makes its own client and shuts it down in finally.
	 */
	public static String HttpPost(String url,Map<String,String> parameterMap){
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("?");
		if(parameterMap!=null){
			for (Map.Entry<String, String> entry : parameterMap.entrySet()) {   
				parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue())); 
				System.out.println("开始HTTP：请求参数：：："+entry.getKey()+" = "+entry.getValue());
				if(!"url".equals(entry.getKey())){
					sBuilder.append(entry.getKey()+"="+entry.getValue()+"&");
				}
			}
		}
		String tString = sBuilder.toString();
		tString = tString.substring(0,tString.length()-1);
		tString=url+tString;
		String content = "";
		HttpEntityEnclosingRequestBase httpRequest = new HttpPost(url);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			 httpRequest.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			 httpRequest.getParams().setIntParameter("http.socket.timeout", 5000);
			 httpRequest.getParams().setIntParameter("http.connection.timeout", 5000);
			 HttpResponse httpResponse = client.execute(httpRequest);
			 if (httpResponse.getStatusLine().getStatusCode() == 200) {  
			       content = EntityUtils.toString(httpResponse.getEntity());  
			   }  
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		System.out.println("结束HTTP：返回结果：：："+content);
		return content;
	}
}
