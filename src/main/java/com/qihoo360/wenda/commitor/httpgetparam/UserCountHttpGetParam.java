/*
 * Sends a business GET request to the given url with nothing added beyond the base class: neither
 * build hook appends any pair.
 */
package com.qihoo360.wenda.commitor.httpgetparam;

import android.content.Context;

public class UserCountHttpGetParam extends BusinessHttpGetParam{

	public UserCountHttpGetParam(Context context, String url) {
		super(context, url);
	}


	@Override
	public void buildOptionParams() {
		
	}

	@Override
	public void buildFinalParams() {

	}

}
