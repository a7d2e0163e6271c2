/*
 * Keeps one push connection bound to an id and product pair and retries it with growing delays.
 * ConnectToPushServer replaces any old client and connects the new one in an AsyncTask, whose
 * onPostExecute starts the receive loop with this kernel as the callback. A lost connection or a
 * failed connect schedules a reconnect on mHandler, which re-runs ConnectToPushServer with the
 * saved pair. Each arrived message goes to the PushMsgListener.
 */
package com.qihoo360.wenda.push;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.List;

public class WendaPushKernel implements QHPushCallback {
    private static final String TAG = "PushService";
    private String mqid;
    private String mProduct;
    public boolean mIsRunning = false;
    public PushMsgListener msgcallback = null;

    QHPushClient mPushClient = null;

    public interface PushMsgListener {
        void OnMessageArrived(long msgid, String body);
    }

    public boolean ReConnectToServer() {
        return ConnectToPushServer(mqid, mProduct);
    }

    public boolean ConnectToPushServer(String id, String Product) {
        boolean result = false;
        // The id must be non-empty and parse as a nonzero long; Long.parseLong throws
        // NumberFormatException for non-numeric text.
        if (id.length() > 0 && Product.length() >= 0 && Long.parseLong(id) != 0) {
            if (true == mIsRunning && mqid != null && mqid.equalsIgnoreCase(id) && mProduct != null
                    && mProduct.equalsIgnoreCase(Product)) {
                //新的id和product与已经绑定的参数一致，不需要重连接故直接返回
                result = true;
            } else {
                mqid = id;
                mProduct = Product;
                DisConnectToServer();
                String clientId = mqid + "@" + mProduct;

                // The client id joins id and product with @, so id 42 and product abc give 42@abc,
                // with keepalive 300 and version 3.
                mPushClient = new QHPushClient(clientId, 300, 3);
                if (Build.VERSION.SDK_INT >= 11) {
                    new ConnectAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new ConnectAsyncTask(this).execute();
                }

                // True here means the connect was started, not that it succeeded; mIsRunning
                // becomes true only after the task connects.
                result = true;
            }
        }
        return result;
    }

    public void DisConnectToServer() {
        // Cancels any scheduled retry, so neither an explicit disconnect nor a fresh connect that
        // calls this is followed by a stale reconnect.
        mHandler.removeMessages(WHAT_RECONN);
        if (mPushClient != null) {
            mPushClient.stopPushService();
            mPushClient = null;
            mIsRunning = false;
        }
    }

    private final int WHAT_RECONN = 1;
    int mReConnCount = 0;

    public WendaPushKernel(PushMsgListener callback) {
        msgcallback = callback;
    }

    final void SenReConnectMsg() {
        Message m = mHandler.obtainMessage();
        m.what = WHAT_RECONN;

        // 退让30秒、1分钟、5分钟
        long[] delayTable = {30000, 1 * 60000, 5 * 60000,};

        // An mReConnCount of 0 waits 30 s, 1 waits 60 s, and 2 or more stays at 5 minutes.
        int timeOutIndex = (mReConnCount <= 2) ? mReConnCount : 2;

        mHandler.sendMessageDelayed(m, delayTable[timeOutIndex]);
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case WHAT_RECONN:
                    // The count grows before each retry and is reset to zero only by a successful
                    // connect in onPostExecute.
                    mReConnCount++;
                    ReConnectToServer();
                    break;
            }
        }

    };

    @Override
    public void connectionLost(Throwable cause) {
        // This is called from the receive loop thread; the retry itself is posted to mHandler.
        mIsRunning = false;
        SenReConnectMsg();
    }

    @Override
    public void messageArrived(String userId, List<MessageData> messages) {
        for (MessageData message : messages) {
            if (msgcallback != null) {
                msgcallback.OnMessageArrived(message.getMessageId(), message.getBody());
            }
        }
    }

    public boolean IsConnect() {
        return mIsRunning;
    }

    public static class ConnectAsyncTask extends AsyncTask<String, Integer, Boolean> {
        final WendaPushKernel kernel;
        final QHPushClient client;

        public ConnectAsyncTask(WendaPushKernel kernel) {
            this.kernel = kernel;
            this.client = kernel.mPushClient;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Connects the client captured when the task was created; mPushClient may have been
            // replaced or cleared by DisConnectToServer since then.
            if (client != null) {
                try {
                    client.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                return true;

            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A result for a client that has since been replaced or disconnected is dropped, so
            // only the current client starts a loop or schedules a retry.
            if (kernel.mPushClient != client) {
                return;
            }
            if (result) {
                kernel.mReConnCount = 0;
                kernel.mPushClient.asynStartLoop(kernel);
                kernel.mIsRunning = true;
            } else {
                kernel.SenReConnectMsg();
            }
        }
    }
}
