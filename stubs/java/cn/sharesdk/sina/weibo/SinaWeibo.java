// Stand-in for ShareSDK's Sina Weibo platform (a sign-in service): the stand-in Weibo account.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME, "weibo_stub_user", "微博用戶");
	}
}
