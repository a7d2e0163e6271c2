/*
 * Sits between the recording chain and the RecognitionService callback. Each event carries its
 * request UUID, and current compares that UUID with service.requestId, so late events from an
 * earlier request are dropped. finish clears requestId under this object's lock, so when results
 * and an error race for one request, only the first one reaches the caller. RemoteExceptions from
 * the callback are logged and swallowed, so a caller that has gone away does not throw into the
 * thread that raised the event.
 */
package com.qihoo.speechrecognition;

import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionService;

import java.util.UUID;

/**
 * Hands the chain's events to the caller of the service. Only events of the current request pass;
 * results and errors end the request, so each request reports one outcome.
 */
final class AudioListener {
    private static final String TAG = "AudioListener";
    private final QihooRecognitionService service;

    AudioListener(QihooRecognitionService service) {
        this.service = service;
    }

    /**
     * Returns the callback only when id matches the live request; a null or stale id gives null,
     * and every handler treats null as "ignore".
     */
    private RecognitionService.Callback current(UUID id) {
        return (id != null && id.equals(service.requestId)) ? service.callback : null;
    }

    void onReady(UUID id, Bundle params) {
        RecognitionService.Callback cb = current(id);
        try {
            // The client never gets a null Bundle here; an empty one is sent instead.
            if (cb != null) cb.readyForSpeech(params != null ? params : new Bundle());
        } catch (RemoteException e) {
            AudioLog.error(TAG, e.toString());
        }
    }

    void onSpeechStart(UUID id) {
        RecognitionService.Callback cb = current(id);
        try {
            if (cb != null) cb.beginningOfSpeech();
        } catch (RemoteException e) {
            AudioLog.error(TAG, e.toString());
        }
    }

    void onSpeechEnd(UUID id) {
        RecognitionService.Callback cb = current(id);
        try {
            if (cb != null) cb.endOfSpeech();
        } catch (RemoteException e) {
            AudioLog.error(TAG, e.toString());
        }
    }

    void onAudioData(UUID id, byte[] data) {
        RecognitionService.Callback cb = current(id);
        try {
            if (cb != null) cb.bufferReceived(data);
        } catch (RemoteException e) {
            AudioLog.error(TAG, e.toString());
        }
    }

    /** Raised by the VAD when speech has ended; it has already sent the end marker. */
    void onEndOfSpeech(UUID id) {
        // Only stops capture; the caller gets no callback from this event.
        if (current(id) != null) {
            service.engine.stop();
        }
    }

    void onPartialResults(UUID id, Bundle results) {
        RecognitionService.Callback cb = current(id);
        try {
            if (cb != null) cb.partialResults(results);
        } catch (RemoteException e) {
            AudioLog.error(TAG, e.toString());
        }
    }

    void onResults(UUID id, Bundle results) {
        // finish runs before the callback, so a racing onError for the same id finds requestId
        // cleared and is dropped.
        RecognitionService.Callback cb = finish(id);
        try {
            if (cb != null) cb.results(results);
        } catch (RemoteException e) {
            AudioLog.error(TAG, e.toString());
        }
    }

    void onError(UUID id, int error) {
        RecognitionService.Callback cb = finish(id);
        AudioLog.info(TAG, "error " + error + " for " + id);
        try {
            if (cb != null) {
                // Capture is stopped before the error is reported, and only when the error belongs
                // to the live request.
                service.engine.stop();
                cb.error(error);
            }
        } catch (RemoteException e) {
            AudioLog.error(TAG, e.toString());
        }
    }

    /**
     * Synchronized so the check and the clear happen as one step: when two threads end the same
     * request, only one of them gets the callback.
     */
    private synchronized RecognitionService.Callback finish(UUID id) {
        RecognitionService.Callback cb = current(id);
        if (cb != null) {
            service.requestId = null;
        }
        return cb;
    }
}
