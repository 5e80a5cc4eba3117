// Stand-in for the WeChat SDK (billing: WeChat Pay): WeChat is "installed" and supports pay, but
// every payment comes back cancelled (errCode -2). As WeChat does, sendReq starts the app's
// <package>.wxapi.WXPayEntryActivity with the result in the intent, and handleIntent turns it
// back into a BaseResp for onResp. Only a test's own call to answerNextPay(0) makes the next
// payment come back paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static int nextErrCode = -2;

	// For tests: the errCode the next payment answers with (then it is cancelled again).
	public static synchronized void answerNextPay(int errCode) {
		nextErrCode = errCode;
	}

	private static synchronized int takeErrCode() {
		int errCode = nextErrCode;
		nextErrCode = -2;
		return errCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			public boolean registerApp(String appId) {
				return true;
			}

			public int getWXAppSupportAPI() {
				return 0x22000001;
			}

			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ERR_CODE, takeErrCode());
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
