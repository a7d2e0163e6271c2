// Stand-in for the Sina Weibo SDK (a sign-in service no registry serves): only what the app calls.
// There is no Weibo client to hand over to, so authorize signs in at once as one local Weibo user
// derived from the app key.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private final WeiboAuth auth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.auth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		// Masking keeps uid non-negative.
		String uid = String.valueOf(auth.getAppKey().hashCode() & 0x7fffffff);
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("userName", "weibo_" + uid);
		values.putString("access_token", "token_" + uid + "_" + System.currentTimeMillis());
		// Reports before authorize returns; the SDK reports after its sign-in screen.
		listener.onComplete(values);
	}

	/** The stand-in starts no activity, so there is no result to read. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
