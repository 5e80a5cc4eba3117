/*
 * Builds an Alipay order string, runs PayTask.pay on a new thread because that call blocks until
 * the user finishes, and posts the raw result to mHandler with what = RQF_PAY. The handler's owner
 * can then pass the result to checkResult for display. Between payments the tool keeps no state
 * beyond the handler and the activity.
 */
package com.zy.jq.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Pays through Alipay on a worker thread and hands the raw result string to the handler as
 * message 1; checkResult turns it into "message(status)".
 */
public class AlipayTool {

	private static final int RQF_PAY = 1;
	private Handler mHandler;
	private Activity activity;

	public AlipayTool(Handler handler, Activity activity) {
		this.mHandler = handler;
		this.activity = activity;
	}

	public void alipay(String subject, String body, String price) {
		// The trade number is a yyyyMMddHHmmss timestamp followed by a random number from 1000 to
		// 9999, so it is always 18 chars.
		String outTradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (new Random().nextInt(9000) + 1000);
		// The fields go in as key="value" pairs joined by &, and price is sent as the total_fee
		// text exactly as given.
		final String orderInfo = "out_trade_no=\"" + outTradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
		new Thread() {
			public void run() {
				String result = new PayTask(activity).pay(orderInfo);
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				// sendMessage moves the result to the handler's thread; the worker thread itself
				// does no UI work.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * "message(status)" for an Alipay result such as
	 * resultStatus={9000};memo={...};result={...}, or "" when it holds no status.
	 */
	public String checkResult(String result) {
		// Looks for the first "resultStatus={" and the next "}" after it. For example,
		// "resultStatus={6001};memo={}" gives status 6001 and the text "支付已取消(6001)".
		int start = result == null ? -1 : result.indexOf("resultStatus={");
		int end = start < 0 ? -1 : result.indexOf("}", start);
		if (end < 0) {
			return "";
		}
		String status = result.substring(start + "resultStatus={".length(), end);
		String message;
		if ("9000".equals(status)) {
			message = "支付成功";
		} else if ("8000".equals(status)) {
			message = "支付結果確認中";
		} else if ("4000".equals(status)) {
			message = "支付失敗";
		} else if ("6001".equals(status)) {
			message = "支付已取消";
		} else if ("6002".equals(status)) {
			message = "網絡連接出錯";
		} else {
			// Any other status, including an empty one, lands here.
			message = "支付未完成";
		}
		return message + "(" + status + ")";
	}
}
