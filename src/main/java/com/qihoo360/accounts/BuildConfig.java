package com.qihoo360.accounts;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
