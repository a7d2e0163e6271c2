/*
 * Base node of a singly linked chain of audio processors. start, reset and release act on a node
 * and then pass to the next node, and consume forwards each packet along the chain. After reset, a
 * node drops packets until start is called again.
 */
package com.qihoo.speechrecognition;

import java.util.UUID;

/**
 * Base class of Audio chain     
 *
 */
abstract class AudioDataConsumer {
    private AudioDataConsumer next;    
    protected UUID requestId;    
    private boolean discarding = false;
    
    public void setNext(AudioDataConsumer nextNode){
        this.next = nextNode;
    }
    
    void start(UUID requestId, WendaHelper wendaConfig) {
        this.requestId = requestId;
        this.discarding = false;

        if (next != null) {
        	next.start(requestId, wendaConfig);
        }
    }
    
    void consume(byte[] data, int len, int seqNo) {
        // CallbackConsumer, EndpointConsumer, NoiseSuppressionConsumer and AudioDataUploader call
        // super.consume after their own work, so for them this check only stops forwarding to the
        // next node.
        if (discarding) {
        	AudioLog.debug("AudioDataConsumer", "The request has been reset, discard data");
        	
            return;
        }
        
        this.discarding = false;
        
        if (next != null) {
        	next.consume(data, len, seqNo);
        }
    }
    
    void reset() {
    	AudioLog.debug("AudioDataConsumer", "reset has been called on " + requestId);
        this.discarding = true;
        
        if (next != null) {
            this.next.reset();
        }
    }
    
    void release() {
    	if (next != null) {
        	this.next.release();
        }
    }    
}
