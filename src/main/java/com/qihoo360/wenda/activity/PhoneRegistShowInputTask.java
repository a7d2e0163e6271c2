/*
 * Posted by changeAnotherPhoneNumber to request the soft keyboard for the phone number field once
 * the delay has passed.
 */
package com.qihoo360.wenda.activity;

/**
 * Task to show input method
 * 
 */
class PhoneRegistShowInputTask implements Runnable {

	final PhoneRegistActivity activity;

	PhoneRegistShowInputTask(PhoneRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showSoftInputMethod(activity.edtPhoneNumber);
	}
}
