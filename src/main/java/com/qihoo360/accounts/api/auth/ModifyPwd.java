/*
 * Sends a password change as one asynchronous POST built from q, t and the new password, and
 * reports to an IModifyPwdListener. request runs the network, empty-input and certificate-time
 * checks in that order before sending anything. On success the response cookies travel to
 * LocalHandler, which pulls the Q and T values out and passes them to onModifyPwdSuccess. Every
 * result, the local checks included, is posted to the handler, so listener calls run on the
 * constructor's Looper thread.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.auth.i.IModifyPwdListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterModifyPwd;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.Map;

public class ModifyPwd {

    private static final String TAG = "ACCOUNT.ModifyPwd";
    private static final int MSG_REQUEST_SUCCESS = 0;
    private static final int MSG_REQUEST_FAIL = 1;

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    final LocalHandler mHandler;
    final IModifyPwdListener mListener;
    
    public ModifyPwd(Context context, ClientAuthKey authKey, Looper looper, IModifyPwdListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mHandler = new LocalHandler(this, looper);
        mListener = listener;
    }

    /**
     * 修改密码
     *
     */
    public final void request(String q, String t, String newpass) {
    	// Only q is trimmed, and t and newpass are checked as given. A null q is left as is and
    	// fails the empty check below.
    	q = (q != null) ? q.trim() : null;
    	// The checks form one else-if chain and only the first failure is reported.
    	if(!NetCheckUtil.isNetworkAvailable(mContext)) {
    		mHandler.obtainMessage(MSG_REQUEST_FAIL, 
                    10001, 
                    20100).sendToTarget();
    	}else if(TextUtils.isEmpty(q) || TextUtils.isEmpty(t) || TextUtils.isEmpty(newpass)) {
    		mHandler.obtainMessage(MSG_REQUEST_FAIL, 
                    10002, 
                    20015).sendToTarget();
    	} else {
    		//检测Certificate的有效期
    		if (!DateCheckUtil.isInCertifacateValidTime()) {
    			if (BuildEnv.LOGE_ENABLED) {
    				Log.e(TAG, "Out of cert's valid time!");
    			}
    			mHandler.obtainMessage(MSG_REQUEST_FAIL, 
    					10002, 
    					20012).sendToTarget();
    		} else {
    			final UserCenterModifyPwd aip = new UserCenterModifyPwd(mContext, mAuthKey, q, t, newpass);
    			new AsyncStringPostRequestWrapper(mContext, aip) {
    				@Override
    				protected void dataArrival(String data) {
    					if (BuildEnv.LOGD_ENABLED) {
    						Log.d(TAG, "modify pwd, " + "response data=" + data);
    					}
    					final GeneralInfo ainfo = new GeneralInfo();
                        
    					if (ainfo.from(data) && ainfo.errno == 0) {
    						// getCookie is read inside the callback, after the response has
    						// arrived, and the whole map travels in obj to the handler rather than
    						// being picked apart here.
    						Map<String, String> tokens = getCookie();
    						mHandler.obtainMessage(MSG_REQUEST_SUCCESS, tokens).sendToTarget();
    					} else {
    						int errno = ainfo.errno;
    						// An empty server message becomes null, so the listener receives null
    						// instead of an empty string.
    						String errmsg = (!TextUtils.isEmpty(ainfo.errmsg)) ? ainfo.errmsg : null;
    						mHandler.obtainMessage(MSG_REQUEST_FAIL, 
    								10000, 
    								errno, 
    								errmsg).sendToTarget();
    					}
    				}
    				@Override
    				public void exceptionCaught(int error) {
    					if (BuildEnv.LOGE_ENABLED) {
    						Log.e(TAG, "register fail, code=" + error);
    					}
    					// Uses the same state 10001 as the no-network check, with the wrapper's
    					// code as errno.
    					mHandler.obtainMessage(MSG_REQUEST_FAIL, 
    							10001, 
    							error).sendToTarget();
    				}
    			}.execute();
    		}
    	}
    }
    
    static class LocalHandler extends Handler {
    	
    	final ModifyPwd owner;
    	
        LocalHandler(ModifyPwd modifyPwd, Looper looper) {
            super(looper);
            owner = modifyPwd;
        }
        
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            String error = null;
            switch (msg.what) {
	            case MSG_REQUEST_SUCCESS:
	            	// This unchecked cast is what the @SuppressWarnings covers; obj is the map
	            	// posted on success and may be null.
	            	Map<String, String> tokens = (Map<String,String>) msg.obj;

	            	// A null map or a missing key gives null, so cookies holding only Q reach the
	            	// listener as (q, null).
	            	String q = (tokens != null && tokens.containsKey("Q")) ? tokens.get("Q") : null;
	            	String t = (tokens != null && tokens.containsKey("T")) ? tokens.get("T") : null;
                    owner.mListener.onModifyPwdSuccess(q, t);
                    break;
	            case MSG_REQUEST_FAIL:
                    int state = msg.arg1;
                    int errno = msg.arg2;
                    // obj is a String only for a server failure with a message; the local checks
                    // post none, leaving error null.
                    if (msg.obj != null && msg.obj instanceof String) {
                        error = (String) msg.obj;
                    }
                    owner.mListener.onModifyPwdError(state, errno, error);
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
