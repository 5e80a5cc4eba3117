// Stand-in for SMSSDK's resource helper (part of an SMS gateway's SDK): looks resource names up in
// the app's own resources; 0 when there is none.
package cn.smssdk.framework.utils;

import android.content.Context;

public class R {

	public static int getLayoutRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getIdRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
