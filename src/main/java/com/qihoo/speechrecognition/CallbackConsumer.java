/*
 * Chain node that hands each packet to the listener and then forwards it unchanged; start, reset
 * and release only delegate to the base.
 */
package com.qihoo.speechrecognition;

import java.util.Arrays;
import java.util.UUID;

/**
 * A node in the audio chain that dispatches audio data stream to listeners
 *
 */
public final class CallbackConsumer extends AudioDataConsumer {
    private AudioListener dispatcher;

    public CallbackConsumer(AudioListener dispatcher) {
    	this.dispatcher = dispatcher;
    }

    @Override
    final public void start(UUID requestId, WendaHelper wendaConfig) {
        super.start(requestId, wendaConfig);
    }

    @Override
    final void consume(byte data[], int len, int seqNo) {
        // Arrays.copyOf gives the listener its own array of exactly len bytes, so later reuse of
        // the caller's buffer does not change it. Null data is passed on as null.
        if (data != null) {
            this.dispatcher.onAudioData(this.requestId, Arrays.copyOf(data, len));
        } else {
            this.dispatcher.onAudioData(this.requestId, null);
        }
        super.consume(data, len, seqNo);
    }

    @Override
    final void reset() {
        super.reset();
    }

    @Override
    final void release() {
        super.release();
    }   
}
