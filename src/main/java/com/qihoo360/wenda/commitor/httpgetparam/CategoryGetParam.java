/*
 * Sends only the shared pairs; after signing, the first pair, the method pair, is removed from the
 * sent list.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

public class CategoryGetParam extends BusinessHttpGetParam {
	public static final int DEFAULT_PARENT_CID = 8;
	
	public CategoryGetParam(Context context, String signStr) {
		super(context, signStr);
	}

	@Override
	public void buildFinalParams() {
		params.remove(0);
	}

	@Override
	public void buildOptionParams() {
	}
}
