// Stand-in for ShareSDK's WeChat platform (a sign-in service): the stand-in WeChat account.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME, "wx_stub_user", "微信用戶");
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
