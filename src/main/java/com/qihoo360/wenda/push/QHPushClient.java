/*
 * Wraps a MiopClient in a push session that connects, then runs a background loop that receives
 * messages, hands non-empty batches to a callback and acknowledges each one. mRunTimes acts as a
 * generation counter: stopPushService bumps it and closes the client, so the running loop stops
 * without reporting the failure this causes. connect must run before asynStartLoop, and after
 * stopPushService the instance has no client.
 */
package com.qihoo360.wenda.push;

import java.io.IOException;
import java.util.List;

public class QHPushClient implements QHPushCallback {
    String mUserId;
    MiopClient mMiopClient;
    private Integer mKeepaliveTimeout;
    private Thread mMessageLoopThread;
    Boolean mIsWorking;
    Integer mRunTimes;

    public QHPushClient(String userId, int keepaliveTimeout) {
        mUserId = userId;
        mIsWorking = false;
        mRunTimes = 0;
        mKeepaliveTimeout = keepaliveTimeout;
        mMiopClient = new MiopClient(mUserId, mKeepaliveTimeout);
    }

    public QHPushClient(String userId, int keepaliveTimeout, int version) {
        this(userId, keepaliveTimeout);
        this.mMiopClient.setMiopVersion((short) version);
    }

    /**
     * mIsWorking is set before connecting and reset if connect throws; otherwise it stays true
     * until the receive loop ends.
     */
    public void connect() throws Exception {
        mIsWorking = true;
        try {
            mMiopClient.connect();
        } catch (Exception e) {
            mIsWorking = false;
            throw e;
        }
    }

    public void asynStartLoop(final QHPushCallback callback) {
        mMessageLoopThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Captures the generation at start, so a later stopPushService is seen both by the
                // loop condition and by the catch.
                int privateRunsTimes = mRunTimes;
                try {
                    // stopPushService bumps mRunTimes, which ends this loop
                    while (privateRunsTimes == mRunTimes) {
                        MiopMessage miopMsg = mMiopClient.receiveMessage();
                        List<MessageData> ret = miopMsg.getMessageDatas();
                        // A message with no data is a heartbeat; it is acknowledged without
                        // invoking the callback.
                        if (ret.isEmpty()) {
                            mMiopClient.sendAckMessage();
                            System.out.println("Heartbeat packet arrived");
                            System.out.println("============================ one heartbeat and ack finish ======================");
                            continue;
                        }
                        callback.messageArrived(mUserId, ret);
                        // The ack follows the callback, so if the callback throws, the batch is
                        // not acknowledged and the loop ends through the catch.
                        mMiopClient.sendAckMessage();
                        System.out.println("============================ one message callback and ack finish ======================");
                    }
                } catch (Exception e) {
                    // Any failure ends the loop here, including the one caused by stopPushService
                    // closing the client; only a connection lost while still current is reported.
                    mIsWorking = false;
                    if (privateRunsTimes == mRunTimes) {
                        callback.connectionLost(e);
                    }
                }
            }
        });

        mMessageLoopThread.start();
    }

    @Override
    public void connectionLost(Throwable cause) {

    }

    @Override
    public void messageArrived(String userId, List<MessageData> messages) {

    }

    public void stopPushService() {
        ++mRunTimes;
        System.out.println("stopPushService");
        try {
            mMiopClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMiopClient = null;
    }

    public Boolean isWorking() {
        return mIsWorking;
    }
}
