/*
 * Chain node that reports speech boundaries from sequence numbers: magnitude 1 marks the first
 * packet and a negative number marks the last. Every packet is forwarded unchanged.
 */
package com.qihoo.speechrecognition;

import java.util.UUID;

final class EndpointConsumer extends AudioDataConsumer {
    private AudioListener dispatcher;
    
    public EndpointConsumer(AudioListener listener) {
    	dispatcher = listener;
    }
    
    @Override
    final public void start(UUID requestId, WendaHelper wendaConfig) {
        super.start(requestId, wendaConfig);
    }

    @Override
    final void consume(byte data[], int len, int seqNo) {
        int sockto = Math.abs(seqNo);
        // A lone packet numbered -1 fires onSpeechStart and then onSpeechEnd.
        if (sockto == 1) {
            dispatcher.onSpeechStart(requestId);
        } 

        if (seqNo < 0) {
            dispatcher.onSpeechEnd(requestId);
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
