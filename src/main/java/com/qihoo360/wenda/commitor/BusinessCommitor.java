/*
 * Base for the requests to the app server. It supplies the BASE_URL prefix that subclasses join to
 * their path, paging flags and page size, and an offset helper.
 */
package com.qihoo360.wenda.commitor;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.wenda.commitor.httpgetparam.QihooHttpGetParam;
import com.qihoo360.wenda.callback.ResponseReceiver;

import java.math.BigInteger;

public abstract class BusinessCommitor extends Commitor{
	public static final String BASE_URL="http://app-server.example/";
	public static final int FLAG_PULL_DOWN_REFRESH=0;
	
	public static final int FLAG_PULL_UP_REFRESH=1;
	
	public static final int DEFAULT_ITEM_COUNT=10;

	public BusinessCommitor(Context c, QihooHttpGetParam param, ResponseReceiver receiver) {
		super(c, param, receiver);
	}
	
	/**
	 * 对srcNum做减一操作，为空时返回"0"
	 */
	public static final String getOffsetLessOne(String srcNum){
		// BigInteger avoids long overflow: "10" gives "9", "0" gives "-1", and null or "" gives
		// "0". A non-numeric string throws NumberFormatException.
		return TextUtils.isEmpty(srcNum)?"0":(new BigInteger(srcNum)).subtract(BigInteger.valueOf(1)).toString();
	}

}
