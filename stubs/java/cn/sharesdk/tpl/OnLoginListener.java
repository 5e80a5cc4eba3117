// Stand-in for ShareSDK's third-party login sample (a sign-in service): the callback the app
// implements.
package cn.sharesdk.tpl;

import java.util.HashMap;

public interface OnLoginListener {

	boolean onSignin(String platform, HashMap<String, Object> res);

	boolean onSignUp(UserInfo info);
}
