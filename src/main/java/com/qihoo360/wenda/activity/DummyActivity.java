/*
 * Activity with no layout or behavior beyond the default onCreate.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
