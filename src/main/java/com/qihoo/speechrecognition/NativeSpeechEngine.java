/*
 * Microphone capture engine. init opens an AudioRecord once. startRecognition starts a thread that
 * reads fixed-size packets into the chain until stop clears running, and release joins that thread
 * and frees the recorder. The running flag is the only signal between the threads.
 * startRecognition and release are synchronized against each other, while stop takes no lock and
 * can be called from any thread. A failed read ends capture and reports ERROR_AUDIO through the
 * listener.
 */
package com.qihoo.speechrecognition;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.speech.SpeechRecognizer;

import java.util.UUID;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone on its own thread and feeds it to the audio
 * chain with sequence numbers 1, 2, 3, ... After stop, a last empty packet with the negative next
 * number ends the stream (-1 when nothing was recorded).
 */
final class NativeSpeechEngine implements SpeechEngine {
    private static final String TAG = "NativeSpeechEngine";
    private static final int RATE = 16000;
    /**
     * 3200 bytes are 1600 16-bit samples, which is 100 ms of audio at 16000 Hz.
     */
    private static final int PACKET_BYTES = 3200;

    private final AudioListener listener;
    private AudioRecord recorder;
    private Thread captureThread;
    private volatile boolean running;

    NativeSpeechEngine(AudioListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean init() {
        // The buffer holds at least two packets (6400 bytes) and never less than the platform
        // minimum; a negative error code from getMinBufferSize is also overridden by max.
        int minSize = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, PACKET_BYTES * 2));
        } catch (RuntimeException e) {
            AudioLog.error(TAG, "AudioRecord failed: " + e);
            return false;
        }
        // A constructed AudioRecord can still fail to open; init reports that as false instead of
        // throwing.
        return recorder.getState() == AudioRecord.STATE_INITIALIZED;
    }

    @Override
    public synchronized int startRecognition(final UUID requestId, final AudioDataConsumer audioChain) {
        // A second start while capture is running is refused.
        if (running) {
            return SpeechRecognizer.ERROR_RECOGNIZER_BUSY;
        }
        // After stop, the previous thread may still be sending its end packet; it gets up to 2 s
        // to finish, so two threads never read the same recorder.
        if (captureThread != null) {
            try {
                captureThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (captureThread.isAlive()) {
                return SpeechRecognizer.ERROR_RECOGNIZER_BUSY;
            }
        }
        // startRecording does not report failure itself; checking the recording state turns a
        // failed start into ERROR_AUDIO.
        recorder.startRecording();
        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return SpeechRecognizer.ERROR_AUDIO;
        }
        running = true;
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                capture(audioChain);
            }
        }, "speech-capture");
        captureThread.start();
        // 0 means started; any other value is a SpeechRecognizer error code.
        return 0;
    }

    private void capture(AudioDataConsumer audioChain) {
        byte[] buffer = new byte[PACKET_BYTES];
        int seq = 0;
        while (running) {
            int n = recorder.read(buffer, 0, buffer.length);
            if (n < 0) {
                AudioLog.error(TAG, "read failed: " + n);
                running = false;
                // audioChain.requestId ties the error to the request that this capture served.
                listener.onError(audioChain.requestId, SpeechRecognizer.ERROR_AUDIO);
                break;
            }
            // running is checked again after the blocking read, so a packet read after stop is
            // dropped rather than given a number.
            if (n > 0 && running) {
                audioChain.consume(buffer, n, ++seq);
            }
        }
        // The recorder is stopped on the capture thread, the same thread that reads from it.
        recorder.stop();
        // Reached after a normal stop and after a read error alike, so every capture ends with
        // exactly one end marker.
        audioChain.consume(null, 0, -(seq + 1));
    }

    @Override
    public void stop() {
        // Only clears the flag; the capture thread exits once its current read returns.
        running = false;
    }

    @Override
    public synchronized void release() {
        // Stops first, so the capture loop ends and the join can return.
        stop();
        if (captureThread != null) {
            try {
                captureThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
