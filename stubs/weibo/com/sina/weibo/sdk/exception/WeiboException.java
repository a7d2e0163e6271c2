// Stand-in for the Sina Weibo SDK (a sign-in service no registry serves): only what the app calls.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
