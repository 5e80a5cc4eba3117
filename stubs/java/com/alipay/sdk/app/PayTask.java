// Stand-in for the Alipay SDK (billing: Alipay): pay() returns at once with the result string
// Alipay gives for a payment cancelled by the user (resultStatus 6001); it never answers paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
