/*
 * Android recognition service. On create it builds the speech engine and a chain of audio nodes
 * (endpoint, noise suppression, AudioSphinxVader, callback, upload) and starts a network monitor.
 * Each onStartListening makes a new request id, checks the network, resets and restarts the chain
 * and has the engine feed it. Results and errors reach the client through the AudioListener.
 * Cancel stops the engine and resets the chain, stop only stops the engine, and destroy releases
 * both.
 */
package com.qihoo.speechrecognition;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import java.util.UUID;

/**
 * Speech recognition service implementation.
 * 
 */
public class QihooRecognitionService extends RecognitionService {
	RecognitionService.Callback callback;
    UUID requestId;
    AudioDataConsumer audioChain;
    SpeechEngine engine;
    
    private AudioListener dispatcher;
    private NoiseSuppressionConsumer noiseSuppressor;
    private AudioSphinxVader recognitionConsumer;
    private AudioDataUploader uploader;
    private CallbackConsumer callbackConsumer;
    private ConnectionMonitor connectionMonitor;
    /**
     * Result of engine.init(). When false, a start that passes the network check fails with
     * ERROR_AUDIO.
     */
    private boolean initialized;
    /**
     * Last known network state, set at create and refreshed at each start.
     */
    private ConnectionState networkState;

    @Override
    public void onCreate() {
        super.onCreate();

        dispatcher = new AudioListener(this);
        engine = new NativeSpeechEngine(dispatcher);
  
        // initialize speech engine
        initialized = engine.init();
        
        // Packets flow through the nodes in the order linked below, ending at the uploader.
        AudioDataConsumer head = new EndpointConsumer(dispatcher);

        head.setNext(noiseSuppressor = new NoiseSuppressionConsumer());
        noiseSuppressor.setNext(recognitionConsumer = new AudioSphinxVader(dispatcher));
        recognitionConsumer.setNext(callbackConsumer = new CallbackConsumer(dispatcher));
        callbackConsumer.setNext(uploader = new AudioDataUploader(dispatcher));
        audioChain = head;

        connectionMonitor = new ConnectionMonitor();
        connectionMonitor.start(this.getApplicationContext());
        networkState = connectionMonitor.currentState();        
    }
        
    @Override
    protected void onCancel(Callback listener) {
    	AudioLog.info("QihooRecognitionService", "cancel");
        // Clearing the id and resetting the chain makes it drop further packets and stops the
        // uploader's pending work until the next start.
        this.requestId = null;
        engine.stop();        
        audioChain.reset();
    }

    @Override
    protected void onStartListening(Intent recognizerIntent, Callback listener) {
        this.callback = listener;
        this.requestId = UUID.randomUUID();        
        
        WendaHelper wendaConfig = new WendaHelper();
        wendaConfig.enabled = recognizerIntent.getBooleanExtra("bendpoint", false);
        
        ConnectionState state = connectionMonitor.currentState();
        
        /* at start up, change from UNKNOWN to CONNECT/NOT_CONNECT */
        if (state == ConnectionState.UNKNOWN) {
        	if (networkState == ConnectionState.UNKNOWN) {
        	    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        	    NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        	    networkState = (mWifi == null ? false : mWifi.isConnected()) ? ConnectionState.CONNECTED : ConnectionState.NOT_CONNECTED;
        	}
        } else {
        	networkState = state;
        }

        // check network
        int errCode = 0;
        if (networkState == ConnectionState.NOT_CONNECTED) {
        	errCode = SpeechRecognizer.ERROR_NETWORK;
        } else if (initialized) {
            // reset comes before start, so leftovers from an earlier request are dropped; start
            // then clears the discard state for the new id.
            audioChain.reset();    
            audioChain.start(requestId, wendaConfig);
            errCode = engine.startRecognition(requestId, audioChain);
            
            AudioLog.debug("AcmeSpeechRecognition", "startRecord return " + errCode);
            
            // onReady is sent only when the engine returns 0. Any nonzero code, including the
            // ERROR_NETWORK and ERROR_AUDIO set here, goes to onError.
            if (errCode == 0) {
            	dispatcher.onReady(requestId, null);
            }            
        } else {        
        	AudioLog.warn("AcmeSpeechRecognition", "Recognition service not initialized successfully");
        	errCode = SpeechRecognizer.ERROR_AUDIO;
        }
        
        if (errCode != 0) {
        	dispatcher.onError(requestId, errCode);
        }
    }

    @Override
    protected void onStopListening(Callback listener) {
    	// Unlike onCancel, the chain is not reset, so queued uploads go on and their results are
    	// still reported.
    	engine.stop();
    }

    @Override
    public void onDestroy() {
    	AudioLog.info("QihooRecognitionService", "destroy");
    	
    	engine.release();
    	audioChain.release();
    	
    	this.engine = null;
    	this.audioChain = null;
    	this.connectionMonitor.stop();
    	
    	super.onDestroy();
    }        
}
