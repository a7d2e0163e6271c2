/*
 * Callbacks for a network check result, completion and cancellation.
 */
package com.qihoo360.wenda.commitor;

public interface CommitListener {
	/**当检测网络情况后*/
	public void onCheckNetwork(boolean isNetworkAvaliable);
	public void onFinish();
	public void onCancel();
}
