/*
 * Holds the account data taken from an authorization response and turns it into a QihooAccount. u,
 * qid, q and t become the account's main arguments, and selected profile fields go along in a
 * Bundle.
 */
package com.qihoo360.accounts.api.auth.model;

import android.os.Bundle;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONObject;

/** 用户登录后的账户信息 */
public class UserTokenInfo {

	// 账户名称
	public String mUsername;

	// 账户登录邮箱
	public String mLoginEmail;

	// 账户绑定手机号码区号
	public String mSecPhoneZone;

	// 账户绑定手机号码
	public String mSecPhoneNumber;

	// 账户绑定邮箱
	public String mSecEmail;

	// 账户昵称
	public String mNickname;

	// 账户头像URL路径
	public String mAvatorUrl;

	// 用户是否修改头像
	public boolean mAvatorFlag;

	/**
	 * 根据用户授权接口返回json取出的字段信息
	 */
	public String u;
	public String qid;
	public String q;
	public String t;

	/** 根据用户授权接口返回json取出的第三方字段信息 */
	public JSONObject orgInfo;

	@Override
	public String toString() {
		// Prints only qid, q and t; u and the profile fields are left out of the string.
		return "token info={qid=" + qid + ", q=" + q + ", t=" + t
				+ "}";
	}

	public QihooAccount toQihooAccount() {
		// Only six profile fields are copied, under the key_ names below; mSecPhoneZone, mSecEmail
		// and orgInfo are not.
		Bundle extraData = new Bundle();
		extraData.putString("key_username", mUsername);
		extraData.putString("key_loginemail", mLoginEmail);
		extraData.putString("key_secmobile", mSecPhoneNumber);
		extraData.putString("key_nickname", mNickname);
		extraData.putString("key_avatorurl", mAvatorUrl);
		extraData.putBoolean("key_avatorflag", mAvatorFlag);

		return new QihooAccount(u, qid, q, t, false, extraData);
	}
}
