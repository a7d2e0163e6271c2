package com.qihoo.speechrecognition;

import java.util.UUID;

/**
 * Interface to the speech engine. 
 * 
 */
interface SpeechEngine {
	boolean init();
	void release();
    /**
     * Returns 0 on success. Any other value is reported as an error code.
     */
    int startRecognition(UUID requestId, AudioDataConsumer audioChain);
	void stop();
}
