/*
 * Holds one user's profile and account data as plain mutable string fields, each read and written
 * through a matching getter and setter with no checks or conversion. It implements Serializable so
 * an instance can be stored or passed as serialized data. The address screens read getCode() from
 * the logged-in user and send it as the user id.
 */
package com.zy.jq.model;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * Sent as "userid" or "userID" by the address add and list requests.
	 */
	private String Code;	
	private String LoginName ;	
	private String LoginPwd ;
	private String NickName;
	private String PhoneNumber;
	private String WeChatCode;
	private String MicroBlogCode;
	private String MicroBlogID;
	private String HeadImage;
	private String Signature;
	/**
	 * Flag-like values are kept as text, so any check on ISVIP or IsAdmin must compare strings.
	 */
	private String ISVIP;
	private String UserAccount;
	private String IsAdmin;
	private String UserAdress;

	public String getMicroBlogID() {
		return MicroBlogID;
	}
	/**
	 * Fields start with a capital letter, so each setter's parameter differs from its field only
	 * in case and the assignment needs no "this".
	 */
	public void setMicroBlogID(String microBlogID) {
		MicroBlogID = microBlogID;
	}
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	public String getLoginName() {
		return LoginName;
	}
	public void setLoginName(String loginName) {
		LoginName = loginName;
	}
	public String getLoginPwd() {
		return LoginPwd;
	}
	public void setLoginPwd(String loginPwd) {
		LoginPwd = loginPwd;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getPhoneNumber() {
		return PhoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}
	public String getWeChatCode() {
		return WeChatCode;
	}
	public void setWeChatCode(String weChatCode) {
		WeChatCode = weChatCode;
	}
	public String getMicroBlogCode() {
		return MicroBlogCode;
	}
	public void setMicroBlogCode(String microBlogCode) {
		MicroBlogCode = microBlogCode;
	}
	public String getHeadImage() {
		return HeadImage;
	}
	public void setHeadImage(String headImage) {
		HeadImage = headImage;
	}
	public String getSignature() {
		return Signature;
	}
	public void setSignature(String signature) {
		Signature = signature;
	}
	public String getISVIP() {
		return ISVIP;
	}
	public void setISVIP(String iSVIP) {
		ISVIP = iSVIP;
	}
	public String getUserAccount() {
		return UserAccount;
	}
	public void setUserAccount(String userAccount) {
		UserAccount = userAccount;
	}
	public String getUserAdress() {
		return UserAdress;
	}
	public void setUserAdress(String userAdress) {
		UserAdress = userAdress;
	}
	public String getIsAdmin() {
		return IsAdmin;
	}
	public void setIsAdmin(String isAdmin) {
		IsAdmin = isAdmin;
	}
	
	
}
