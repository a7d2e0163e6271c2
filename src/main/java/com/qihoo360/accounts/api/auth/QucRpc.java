/*
 * Runs any user-center RPC method as one asynchronous POST and hands the parsed RpcResponseInfo to
 * an IQucRpcListener. request checks the network and the certificate time window, then builds a
 * UserCenterRpc from the method, parameters and cookies and sends it with optional request header
 * names. The reply is parsed with an optional response data type and info key name, after the
 * response cookies and headers are attached to it. LocalHandler delivers onRpcSuccess or
 * onRpcError on the constructor's Looper thread, with the response object included on server
 * failures.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;

public class QucRpc {

    private static final String TAG = "ACCOUNT.QucRpc";
    private static final int MSG_REQUEST_SUCCESS = 0;
    private static final int MSG_REQUEST_FAIL = 1;

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    final LocalHandler mHandler;
    final IQucRpcListener mListener;
    
    public QucRpc(Context context, ClientAuthKey authKey, Looper looper, IQucRpcListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mHandler = new LocalHandler(this, looper);
        mListener = listener;
    }

    
    /**
     * 发起请求
     */
    public final void request(String method, ArrayList<NameValuePair> params,
						                  final Map<String, String> cookies,
                             final CoreConstant.ResponseDataType rdt) {
    	// Passes null header names and a null info key name, so the default key is kept and no
    	// header names go to the wrapper.
    	request(method,params,cookies,null,rdt,null);
    }
    
    
    
    /**
     * 发起请求
     *
     * @param rdt			如果rdt 为Null,则使用RpcResponseInfo()的构造函数,，否则使用RpcResponseInfo(CoreConstant.ResponseDataType rdt)
     * @param infokeyName	在RpcResponseInfo中找 Info objects的keyname
     */
    public final void request(String method, ArrayList<NameValuePair> params,
    		final Map<String, String> cookies,
    		final ArrayList<String> requestHeaderNames,
    		final CoreConstant.ResponseDataType rdt,
    		final String infokeyName) {
    	
    	// Method and params are not checked here; only the network and the certificate time can
    	// fail before sending.
    	if(!NetCheckUtil.isNetworkAvailable(mContext)) {
    		mHandler.obtainMessage(MSG_REQUEST_FAIL, 
    				10001, 
    				20100,
    				"网络异常，连接服务器时出错").sendToTarget();
    		//检测Certificate的有效期
    	} else if (!DateCheckUtil.isInCertifacateValidTime()) {
    		if (BuildEnv.LOGE_ENABLED) {
    			Log.e(TAG, "Out of cert's valid time!");
    		}
    		mHandler.obtainMessage(MSG_REQUEST_FAIL, 
    				10002, 
    				20012,
    				"证书错误(手机当前时间错误，请调整手机时间)").sendToTarget();
    		
    	} else {
    		// The request cookies go both into the RPC body builder and to the wrapper, together
    		// with requestHeaderNames.
    		final UserCenterRpc aip = new UserCenterRpc(mContext, mAuthKey, method, params, cookies);
    		new AsyncStringPostRequestWrapper(mContext, cookies, aip ,requestHeaderNames) {
    			@Override
    			protected void dataArrival(String data) {
    				if (BuildEnv.LOGD_ENABLED) {
    					Log.d(TAG, "response data=" + data);
    				}
    				final RpcResponseInfo ainfo;
    				// A null rdt selects the no-argument constructor; otherwise the parse follows
    				// the given type.
    				if(rdt == null){
    					ainfo = new RpcResponseInfo();
    				}else {
    					ainfo = new RpcResponseInfo(rdt);
    				}
    				if(infokeyName!=null){
    					ainfo.setReponseInfoKeyName(infokeyName);
    				}
    				
    				// This local shadows the cookies parameter: from here on it means the cookies
    				// the response returned.
    				Map<String, String> cookies = getCookie();
    				Map<String, String> responseHeader = getResponseHeaders();
    				// Cookies and headers are set before parsing, and the failure message carries
    				// this same object, so the listener can read them on either outcome.
    				ainfo.setCookies(cookies);
    				ainfo.setHeaders(responseHeader);
    				if (ainfo.from(data) && ainfo.errno == 0) {
    					mHandler.obtainMessage(MSG_REQUEST_SUCCESS, ainfo).sendToTarget();;
    				} else {
    					int errno = ainfo.errno;
    					mHandler.obtainMessage(MSG_REQUEST_FAIL, 
    							10000, 
    							errno,
    							ainfo).sendToTarget();
    				}
    			}
    			@Override
    			public void exceptionCaught(int error) {
    				if (BuildEnv.LOGE_ENABLED) {
    					Log.e(TAG, "fail, code=" + error);
    				}
    				mHandler.obtainMessage(MSG_REQUEST_FAIL, 
    						10001, 
    						error,
    						"请求异常").sendToTarget();
    			}
    		}.execute();
    	}
    }
    
    static class LocalHandler extends Handler {
    	
    	final QucRpc owner;
    	
        LocalHandler(QucRpc irpc, Looper looper) {
            super(looper);
            owner = irpc;
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case MSG_REQUEST_SUCCESS:
	                final RpcResponseInfo rpc = (RpcResponseInfo) msg.obj;
                    // The listener gets the whole response, cookies and headers included.
                    owner.mListener.onRpcSuccess(rpc);
                    break;
	            case MSG_REQUEST_FAIL:
                    // obj is an RpcResponseInfo only for a server failure; the other failures in
                    // this class post a String, so the cast below holds and the response argument
                    // is null.
                    if (msg.obj instanceof RpcResponseInfo) {
                    	final RpcResponseInfo reFail = (RpcResponseInfo) msg.obj;
                        owner.mListener.onRpcError(msg.arg1, msg.arg2, reFail.errmsg, reFail);
                        break;
                    } else {
                    	owner.mListener.onRpcError(msg.arg1, msg.arg2, (String) msg.obj,null);
                    	break;
                    }
            }
            super.handleMessage(msg);
        }
    }
}
