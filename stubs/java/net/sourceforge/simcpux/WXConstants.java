// Stand-in for WeChat's pay sample constants (billing: WeChat Pay): placeholder ids; PARTNER_ID
// is set by the app from the server's order reply.
package net.sourceforge.simcpux;

public class WXConstants {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

	public static String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";
}
