// Stand-in for ShareSDK's third-party login sample (a sign-in service): the sign-up details,
// which the app only receives.
package cn.sharesdk.tpl;

public class UserInfo {
}
