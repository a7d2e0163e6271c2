/*
 * Sends a nickname change as one asynchronous POST and reports the result to an IRequestListener.
 * request checks the network, then a non-empty trimmed nickname, then the certificate time window,
 * and only then builds a UserCenterModifyNickname and runs it through
 * AsyncStringPostRequestWrapper. Every outcome, the local checks included, becomes a Message on
 * LocalHandler, so the listener is called on the Looper given to the constructor and never from
 * inside request itself. Failure messages carry a state in arg1, an error number in arg2 and an
 * optional text in obj.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.auth.i.IRequestListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterModifyNickname;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.env.BuildEnv;

public class ModifyNickname {

    private static final String TAG = "ACCOUNT.ModifyNickname";
    private static final int MSG_REQUEST_SUCCESS = 0;
    private static final int MSG_REQUEST_FAIL = 1;

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    /**
     * Both the local checks and the wrapper callbacks post here, which moves each listener call
     * onto the thread of the Looper passed to the constructor.
     */
    final LocalHandler mHandler;
    final IRequestListener mListener;
    
    public ModifyNickname(Context context, ClientAuthKey authKey, Looper looper, IRequestListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mHandler = new LocalHandler(this, looper);
        mListener = listener;
    }

    /**
     * 修改昵称
     *
     */
    public final void request(final String sid, final String q, String nickname) {
    	// Trimmed first, so a name of only spaces counts as empty below. A null nickname is left
    	// as is and fails the empty check below.
    	nickname = (nickname != null) ? nickname.trim() : null;
    	// The checks form one else-if chain, so only the first failing one is reported: with no
    	// network, a blank nickname is never reported.
    	if(!NetCheckUtil.isNetworkAvailable(mContext)) {
    		mHandler.obtainMessage(MSG_REQUEST_FAIL, 
                    10001, 
                    20100).sendToTarget();
    	}else if(TextUtils.isEmpty(nickname)) {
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
    			// sid and q go on as given; only the nickname was checked.
    			final UserCenterModifyNickname aip = new UserCenterModifyNickname(mContext, mAuthKey, sid, q, nickname);
    			new AsyncStringPostRequestWrapper(mContext, aip) {
    				@Override
    				protected void dataArrival(String data) {
    					if (BuildEnv.LOGD_ENABLED) {
    						Log.d(TAG, "modify nickname, " + "response data=" + data);
    					}
    					final GeneralInfo ainfo = new GeneralInfo();
                        
    					// Success needs both a parse that from accepts and errno 0; an unparsable
    					// reply or a nonzero errno goes to failure with state 10000 and whatever
    					// errno the GeneralInfo holds.
    					if (ainfo.from(data) && ainfo.errno == 0) {
    						mHandler.obtainMessage(MSG_REQUEST_SUCCESS, ainfo).sendToTarget();
    					} else {
    						int errno = ainfo.errno;
    						// An empty server message becomes null, so the listener sees null
    						// rather than an empty string.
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
    					// The wrapper's own error code goes out as errno, under the same state
    					// 10001 the no-network check uses.
    					mHandler.obtainMessage(MSG_REQUEST_FAIL, 
    							10001, 
    							error).sendToTarget();
    				}
    			}.execute();
    		}
    	}
    }
    
    static class LocalHandler extends Handler {
    	
    	final ModifyNickname owner;
    	
        LocalHandler(ModifyNickname modifyNick, Looper looper) {
            super(looper);
            owner = modifyNick;
        }
        
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            String error = null;
            switch (msg.what) {
	            case MSG_REQUEST_SUCCESS:
                    // The GeneralInfo posted with the success message is not read; the listener
                    // gets no arguments.
                    owner.mListener.onRequestSuccess();
                    break;
	            case MSG_REQUEST_FAIL:
                    int state = msg.arg1;
                    int errno = msg.arg2;
                    // obj is a String only when the server sent a message, so error stays null for
                    // the local checks and the wrapper errors.
                    if (msg.obj != null && msg.obj instanceof String) {
                        error = (String) msg.obj;
                    }
                    owner.mListener.onRequestError(state, errno, error);
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
