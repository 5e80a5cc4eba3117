// Stand-in for the Alipay SDK (billing: Alipay): pay() returns at once with the result string
// Alipay gives, "cancelled by the user" (resultStatus 6001) unless a test's own call to
// answerNextPay set another status for the next payment (e.g. "9000", paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String nextStatus = "6001";

	// For tests: the resultStatus the next payment answers with (then it is cancelled again).
	public static synchronized void answerNextPay(String resultStatus) {
		nextStatus = resultStatus;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return pay(orderInfo, true);
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status;
		synchronized (PayTask.class) {
			status = nextStatus;
			nextStatus = "6001";
		}
		if ("6001".equals(status)) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
		return "resultStatus={" + status + "};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}
