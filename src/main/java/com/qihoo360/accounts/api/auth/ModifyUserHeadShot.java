/*
 * Uploads a head-shot file as an RPC call to METHOD and reports to an IUploadHeadSheatListenser.
 * request rejects null arguments, then checks the network and the certificate time window, and
 * then wraps the stream, file name and Q/T tokens in an AsyncUploadFileRequestWrapper. The
 * response is parsed into an RpcResponseInfo that also holds the response cookies, and
 * LocalHandler turns it into onRpcSuccess with the result string and the Q and T values, or into
 * onRpcError. Every outcome is posted to the handler, so listener calls run on the constructor's
 * Looper thread.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IUploadHeadSheatListenser;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.p.AsyncUploadFileRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyUserHeadShot {

    private static final String TAG = "ACCOUNT."	+ "Uploa" + "dHeadSheat";
    private static final int MSG_REQUEST_SUCCESS = 0;
    private static final int MSG_REQUEST_FAIL = 1;
    public static final String METHOD = "UserIntf.modifyUserHeadShot";
    /**
     * Key name RpcResponseInfo is told to read the result under when parsing the reply.
     */
    private final String RET_DATA_TYPE = "head_shot";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    final LocalHandler mHandler;
    final IUploadHeadSheatListenser mListener;
    
    public ModifyUserHeadShot(Context context, ClientAuthKey authKey, Looper looper, IUploadHeadSheatListenser listener){
        mContext = context;
        mAuthKey = authKey;
        mHandler = new LocalHandler(this, looper);
        mListener = listener;
    }

    /**
     * 上传用户头像
     *
     */
    public final void request(String q, String t, String headType, final DataInputStream headShostIs, String fileName){
    	// Unlike the other checks in these classes, null arguments are rejected before the network
    	// check, and only null is tested, so empty strings pass.
    	if(q==null || t==null || headType==null || headShostIs==null || fileName==null) {
    		mHandler.obtainMessage(MSG_REQUEST_FAIL, 10002,
                    20015, "无效的参数").sendToTarget();
    	} else if (!NetCheckUtil.isNetworkAvailable(mContext)){
    		mHandler.obtainMessage(MSG_REQUEST_FAIL, 10001,
                    20100, "网络异常，连接服务器时出错").sendToTarget();
    	} else if (!DateCheckUtil.isInCertifacateValidTime()){//检测Certificate的有效期
    		if (BuildEnv.LOGE_ENABLED) {
    			Log.e(TAG, "Out of cert's valid time!");
    		}
    		mHandler.obtainMessage(MSG_REQUEST_FAIL, 10002,
                    20012, "证书错误(手机当前时间错误，请调整手机时间)").sendToTarget();
    	} else {
    		// The same Q/T map goes both to UserCenterRpc and to the upload wrapper.
    		Map<String, String> tokens = new HashMap<String, String>();;
    		tokens.put("Q", q);
    		tokens.put("T", t);
    		
    		ArrayList<NameValuePair> auPairs = new ArrayList<NameValuePair>();
    		// head_type is the only RPC parameter; the image itself travels as the file part.
    		auPairs.add(new BasicNameValuePair("head_type",headType));
    		
    		// 提交用户头像
    		final UserCenterRpc aip = new UserCenterRpc(mContext, mAuthKey, METHOD, auPairs, tokens);
    		
    		// The stream is handed to the wrapper as is; nothing in this class closes it.
    		new AsyncUploadFileRequestWrapper(mContext, tokens, headShostIs, fileName, aip) {
    			@Override
    			protected void dataArrival(String data) {
    				if (BuildEnv.LOGD_ENABLED) {
    					Log.d(TAG, "response data=" + data);
    				}
    				// The reply is read as a string result found under RET_DATA_TYPE.
    				final RpcResponseInfo rpc = new RpcResponseInfo(CoreConstant.ResponseDataType.RESPONSE_STRING);
    				rpc.setReponseInfoKeyName(RET_DATA_TYPE);
    				// Cookies are stored before parsing so the success handler can read Q and T
    				// from the same object.
    				Map<String, String> cookies = getCookie();
    				rpc.setCookies(cookies);
    				if (rpc.from(data) && rpc.errno == 0) {
    					mHandler.obtainMessage(MSG_REQUEST_SUCCESS, rpc).sendToTarget();;
    				} else {
    					int errno = rpc.errno;
    					// The whole response object is posted so the handler can take its errmsg.
    					mHandler.obtainMessage(MSG_REQUEST_FAIL, 10000,
    							errno, rpc).sendToTarget();
    				}
    			}
    			@Override
    			public void exceptionCaught(int error) {
    				if (BuildEnv.LOGE_ENABLED) {
    					Log.e(TAG, "fail, code=" + error);
    				}
    				mHandler.obtainMessage(MSG_REQUEST_FAIL, 10001,
                            error, "请求异常").sendToTarget();
    			}
    		}.execute();
    	}
    }
    
    static class LocalHandler extends Handler {
    	
    	final ModifyUserHeadShot owner;
    	
        LocalHandler(ModifyUserHeadShot uploader, Looper looper) {
            super(looper);
            owner = uploader;
        }
        
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case MSG_REQUEST_SUCCESS:
	                final RpcResponseInfo rpc = (RpcResponseInfo) msg.obj;
	                // Q and T come from the response cookies, not from the values that were sent.
	                String q = rpc.getCookies().get("Q");
	                String t = rpc.getCookies().get("T");
                    owner.mListener.onRpcSuccess(rpc.getString(), q,t);
                    break;
	            case MSG_REQUEST_FAIL:
                    // obj is an RpcResponseInfo only for a server failure; every other failure in
                    // this class posts a String, so the cast below holds.
                    if (msg.obj instanceof RpcResponseInfo) {
                    	final RpcResponseInfo reFail = (RpcResponseInfo) msg.obj;
                        owner.mListener.onRpcError(msg.arg1, msg.arg2, reFail.errmsg);
                        break;
                    } else {
                    	owner.mListener.onRpcError(msg.arg1, msg.arg2, (String) msg.obj);
                    	break;
                    }
            }
            super.handleMessage(msg);
        }
    }
}
