// Stand-in for the Baidu map navigation SDK (a host app: Baidu Maps): there is no Baidu Maps app,
// so app navigation throws "not installed"; web navigation opens the route page in a browser
// (an ACTION_VIEW intent).
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class BaiduMapNavigation {

	public static void openBaiduMapNavi(NaviPara para, Activity activity) {
		throw new BaiduMapAppNotSupportNaviException("Baidu Maps app is not installed");
	}

	public static void openWebBaiduMapNavi(NaviPara para, Activity activity) {
		String url = "http://api.map.baidu.com/direction?origin=" + latLng(para.startPoint)
				+ "&destination=" + latLng(para.endPoint) + "&mode=driving&output=html";
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// No app store here: nothing to open.
	public static void GetLatestBaiduMapApp(Activity activity) {
	}

	private static String latLng(GeoPoint p) {
		return p.getLatitudeE6() / 1E6 + "," + p.getLongitudeE6() / 1E6;
	}
}
