/*
 * Opens navigation from the position stored in ChuiziApp.czapp to a target coordinate, either in
 * the Baidu Maps app or through Baidu's web navigation. It also estimates the straight-line
 * distance between two longitude/latitude points. Both navigation methods take decimal-degree
 * strings and show a toast instead when either string is null or empty. The app route shows a
 * dialog offering to get the latest Baidu Maps app when that app cannot navigate.
 */
package com.zy.jq.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zy.jq.R;

public class DaoHang {
	/**
	 * Angle constants in radians and a radius in meters, used by GetShortDistance; the radius sets
	 * the unit of the distance it returns.
	 */
	static double DEF_PI=3.14159265359; // PI  
    static double DEF_2PI= 6.28318530712; // 2*PI  
    static double DEF_PI180= 0.01745329252; // PI/180.0  
    static double DEF_R =6370693.5; // radius of earth  
	public static void gotodaohang(final Activity context,String endlatitude,String endlontitude){
		// A non-empty string that is not a number makes Double.parseDouble throw
		// NumberFormatException, and nothing in this method catches it.
		if(endlatitude!=null&&!"".equals(endlatitude)&&endlontitude!=null&&!"".equals(endlontitude)){
			//起点为当前位置
		    GeoPoint pt1 = new GeoPoint((int)(ChuiziApp.czapp.latitude * 1E6),(int) (ChuiziApp.czapp.lontitude * 1E6));  
		      
		    //终点坐标
		    GeoPoint pt2 = new GeoPoint((int)(Double.parseDouble(endlatitude) * 1E6),(int) (Double.parseDouble(endlontitude) * 1E6));  
		      
		    //构建导航参数  
		    final NaviPara para = new NaviPara();  
		    // The GeoPoints above hold integer microdegrees, e.g. latitude 31.2304 becomes
		    // 31230400, with digits past the sixth decimal truncated by the cast.
		    para.startPoint = pt1;  
		    para.startName = "从这里开始";  
		    para.endPoint = pt2;  
		    para.endName = "到这里结束";  
		      
		    try {  
		      
		        // When the installed Baidu Maps app cannot handle the request, this throws
		        // BaiduMapAppNotSupportNaviException and the dialog below is shown instead.
		        BaiduMapNavigation.openBaiduMapNavi(para, context);  
		          
		    } catch (BaiduMapAppNotSupportNaviException e) {  
		          
		        e.printStackTrace(); 
		        final Dialog dialog = new Dialog(context, R.style.CommonDialog);
				// The dialog layout and its views are looked up by name through the SMS SDK
				// resource helper; if the layout is not found the method returns without showing
				// anything.
				int resId = cn.smssdk.framework.utils.R.getLayoutRes(context, "smssdk_send_msg_dialog");
				if (resId > 0) {
					dialog.setContentView(resId);
				} else {
					return;
				}

				resId = cn.smssdk.framework.utils.R.getIdRes(context, "title");
				((TextView) dialog.findViewById(resId)).setText("提示");
				resId = cn.smssdk.framework.utils.R.getIdRes(context, "tv_dialog_hint");
				((TextView) dialog.findViewById(resId)).setText("您尚未安裝百度地圖APP或APP版本過低，點擊確認安裝？");
				// The confirm button closes the dialog first, then calls GetLatestBaiduMapApp.
				resId = cn.smssdk.framework.utils.R.getIdRes(context, "btn_dialog_ok");
				if (resId > 0) {
					Button tv_dialog_ok = (Button) dialog.findViewById(resId);
					tv_dialog_ok.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							dialog.dismiss();
							BaiduMapNavigation.GetLatestBaiduMapApp(context);
						}
					});
				}
				resId = cn.smssdk.framework.utils.R.getIdRes(context, "btn_dialog_cancel");
				if (resId > 0) {
					Button btn_dialog_cancel = (Button) dialog.findViewById(resId);
					btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
		          
		    }  
		}else{
			ChuiziApp.toast("坐標不正確");
		}
	}
	
	public static void startWebNavi(Activity context,String endlatitude,String endlontitude){
		
		if(endlatitude!=null&&!"".equals(endlatitude)&&endlontitude!=null&&!"".equals(endlontitude)){
		      
		    	//起点为当前位置
			    GeoPoint pt1 = new GeoPoint((int)(ChuiziApp.czapp.latitude * 1E6),(int) (ChuiziApp.czapp.lontitude * 1E6)); 
			    //终点坐标
			    GeoPoint pt2 = new GeoPoint((int)(Double.parseDouble(endlatitude) * 1E6),(int) (Double.parseDouble(endlontitude) * 1E6));
			      
			    //构建导航参数  
			    final NaviPara para = new NaviPara();
			    para.startPoint = pt1;  
			    para.endPoint = pt2; 
			  
			    // The web route sets no start or end names.
			    BaiduMapNavigation.openWebBaiduMapNavi(para, context);  
		}else{
			ChuiziApp.toast("坐標不正確");
		}
	}
	
	//计算两个经纬度之间的直线距离
	 public static double GetShortDistance(double lon1, double lat1, double lon2, double lat2)   
     {     
         double ew1, ns1, ew2, ns2;   
         double dx, dy, dew;     
         double distance;     
         // 角度转换为弧度     
         ew1 = lon1 * DEF_PI180;     
         // Degrees are converted to radians, e.g. 30 degrees times 0.01745329252 is about 0.5236.
         ns1 = lat1 * DEF_PI180;     
         ew2 = lon2 * DEF_PI180;     
         ns2 = lat2 * DEF_PI180;     
         // 经度差     
         dew = ew1 - ew2;     
         // 若跨东经和西经180 度，进行调整    
         if (dew > DEF_PI)     
            dew = DEF_2PI - dew;     
        else if (dew < -DEF_PI)     
            dew = DEF_2PI + dew;     
        // The east-west length uses the first point's latitude only, an approximation suited to
        // short distances.
        dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)    
        dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)    
        // 勾股定理求斜边长     
        distance = Math.sqrt(dx * dx + dy * dy);     
        // One degree of longitude at the equator gives about 6370693.5 times 0.0174533, roughly
        // 111190 meters.
        return distance;     
     }
}
