/*
 * Wraps a platform SpeechRecognizer that is bound to QihooRecognitionService, so screens drive
 * recognition through start, stop, stopListening and release. create writes the keys to static
 * fields before it builds the instance, so the latest call sets them for every instance in the
 * process. start builds a new recognize intent on each call and carries the autoStart choice in
 * the "bendpoint" extra.
 */
package com.qihoo.speechrecognition;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

/**
 * Recognizer of the screens: a SpeechRecognizer bound to this app's QihooRecognitionService. The
 * app id and secret key given to create are the ones the uploader signs its requests with.
 */
public final class AppConfig {
    /**
     * Shared by the whole process and overwritten by each create call; package code reads these
     * fields directly.
     */
    static String appId;
    static String secretKey;

    private final SpeechRecognizer recognizer;
    /** Endpoint detection: the service ends the request itself after speech and silence. */
    private boolean autoStart;

    private AppConfig(Context context) {
        recognizer = SpeechRecognizer.createSpeechRecognizer(context,
                new ComponentName(context, QihooRecognitionService.class));
    }

    /**
     * Stores the keys in the shared static fields, then binds a new recognizer; release does not
     * clear the keys.
     */
    public static AppConfig create(Context context, String appId, String appKey) {
        AppConfig.appId = appId;
        AppConfig.secretKey = appKey;
        return new AppConfig(context);
    }

    public void setRecognitionListener(RecognitionListener listener) {
        recognizer.setRecognitionListener(listener);
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void start() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The flag is read when start runs, so setAutoStart affects only requests started after
        // it.
        intent.putExtra("bendpoint", autoStart);
        recognizer.startListening(intent);
    }

    /** Cancels the running request. */
    public void stop() {
        recognizer.cancel();
    }

    public void stopListening() {
        recognizer.stopListening();
    }

    /**
     * A destroyed recognizer cannot be used again; create a new AppConfig to recognize again.
     */
    public void release() {
        recognizer.destroy();
    }
}
