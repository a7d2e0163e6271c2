/*
 * Runs the voice-input screen end to end under Robolectric. A fake microphone source feeds PCM,
 * the app's recognition service is started by hand, and its callbacks are routed back to the
 * screen's shadow recognizer through Bridge. Each test starts a fresh StandInServer, points the
 * app at it through the wenda.server property, then polls the main looper until the screen reaches
 * a final state. The tests cover recognized speech, silence, a missing network with retry, and the
 * older screen fed events directly.
 */
package com.qihoo.speechrecognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.IRecognitionListener;
import android.speech.RecognitionService;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.ui.activitys.SpeechRecognitionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * Voice input: the screen's recognizer drives the app's own QihooRecognitionService, which records
 * (from a fed audio source), denoises, detects speech, encodes and uploads to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionTest {
    private StandInServer server;
    private ServiceController<QihooRecognitionService> service;
    private SpeechRecognitionActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; its url is read only after start.
        server = new StandInServer(0).start();
        System.setProperty("wenda.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // Granted so that the screen and the service may open the recorder.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Only tests that went through startScreen built a service.
        if (service != null) service.destroy();
        // Clearing the source keeps the next test's recorder from reading this test's samples.
        ShadowAudioRecord.clearSource();
        System.clearProperty("wenda.server");
        server.stop();
    }

    @Test
    public void speechComesBackAsSpeechContent() throws Exception {
        byte[] speech = speak("one two three");
        // Appends 2 × 16000 × 2 = 64000 zero bytes after the spoken words, which is two seconds of
        // silence at 16 kHz with 2-byte samples.
        byte[] pcm = new byte[speech.length + 2 * 16000 * 2];
        System.arraycopy(speech, 0, pcm, 0, speech.length);
        startScreen(pcm);
        // The screen finishes once results arrive, and the returned text must include the last
        // spoken word.
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("speech_content").contains("three"));
    }

    @Test
    public void silenceEndsWithNoSpeechError() throws Exception {
        // The recorder then reads only zeros; the test expects the title reading "no speech
        // detected" next to a visible retry button.
        startScreen(new byte[0]);
        waitFor(() -> activity.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);
        assertEquals("没有检测到语音", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void networkDownShowsErrorAndRetryStartsAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the screen starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        startScreen(new byte[0]);
        waitFor(() -> activity.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);
        assertEquals("网络出问题了，重新试试吧", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());

        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // Kept to prove that retry started a fresh recognition with a new intent object.
        Intent first = recognizer.getLastRecognizerIntent();
        activity.findViewById(R.id.btn_retry).performClick();
        assertNotSame(first, recognizer.getLastRecognizerIntent());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_retry).getVisibility());
        // Retry must also hide its button and restore the ask-question title.
        assertEquals(activity.getString(R.string.title_speech_ask_question), ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void oldScreenShowsNetworkTitleOnErrorAndReturnsResult() {
        // The older screen is driven without the service: errors and results are triggered
        // straight on its shadow recognizer, and error code 6 must bring up the network-disconnect
        // title.
        Activity old = Robolectric.buildActivity(com.qihoo360.wenda.activity.SpeechRecognitionActivity.class).setup().get();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnError(6);
        assertEquals(old.getString(R.string.title_speech_network_disconnect), ((TextView) old.findViewById(R.id.txt_title)).getText().toString());
        Bundle results = new Bundle();
        // results_recognition is the key SpeechRecognizer uses for its result list; the screen
        // must return this text as speech_content and finish.
        results.putStringArrayList("results_recognition", new java.util.ArrayList<>(java.util.Arrays.asList("hello")));
        recognizer.triggerOnResults(results);
        assertEquals("hello", shadowOf(old).getResultIntent().getStringExtra("speech_content"));
        assertTrue(old.isFinishing());
    }

    /** Opens the screen with the microphone reading pcm, then silence, and serves its request. */
    private void startScreen(byte[] pcm) throws Exception {
        // The source hands out pcm byte by byte and zeros after it, always filling the whole
        // request so reads never come up short; pos persists across reads.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int pos;

            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, pos++) buf[offset + i] = pos < pcm.length ? pcm[pos] : 0;
                return size;
            }
        });
        // The screen must be set up first, because it creates the recognizer and the last intent
        // that the service is then started with.
        activity = Robolectric.buildActivity(SpeechRecognitionActivity.class).setup().get();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        service = Robolectric.buildService(QihooRecognitionService.class).create();
        // RecognitionService's own binder checks RECORD_AUDIO through PermissionCheckerManager, which
        // Robolectric lacks; the callback it would make is made here.
        Constructor<RecognitionService.Callback> callback = RecognitionService.Callback.class.getDeclaredConstructor(
                RecognitionService.class, IRecognitionListener.class, android.content.AttributionSource.class);
        callback.setAccessible(true);
        // Calling onStartListening directly skips the binder, and Bridge carries the service's
        // callbacks back to the screen.
        service.get().onStartListening(recognizer.getLastRecognizerIntent(), callback.newInstance(service.get(),
                new Bridge(recognizer), RuntimeEnvironment.getApplication().getAttributionSource()));
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 50 ms, about thirty seconds; each round runs posted main-looper
        // work so that Bridge's callbacks reach the screen.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test if the condition never held.
        assertTrue(done.getAsBoolean());
    }

    /** Test speech: espeak-ng, resampled by sox to 16 kHz mono 16-bit PCM. */
    private static byte[] speak(String text) throws Exception {
        File wav = File.createTempFile("speak", ".wav");
        File raw = File.createTempFile("speak", ".raw");
        try {
            // Needs espeak-ng and sox on the path: speech is produced at rate 140, then converted
            // to headerless 16-bit signed mono samples at 16000 Hz to match the recorder feed.
            run("espeak-ng", "-v", "en-us", "-s", "140", "-w", wav.getPath(), text);
            run("sox", wav.getPath(), "-r", "16000", "-c", "1", "-b", "16", "-e", "signed-integer", "-t", "raw", raw.getPath());
            return Files.readAllBytes(raw.toPath());
        } finally {
            // The temporary files are removed even when a tool fails.
            wav.delete();
            raw.delete();
        }
    }

    private static void run(String... cmd) throws Exception {
        // Tool output appears in the test log, and any non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** The service's binder calls, handed to the screen's listener on the main thread. */
    private static final class Bridge extends IRecognitionListener.Stub {
        private final ShadowSpeechRecognizer recognizer;
        /**
         * Posting to this handler runs each trigger on the main looper, which waitFor idles, so
         * the screen receives callbacks in main-thread order.
         */
        private final Handler main = new Handler(Looper.getMainLooper());

        Bridge(ShadowSpeechRecognizer recognizer) {
            this.recognizer = recognizer;
        }

        @Override public void onReadyForSpeech(Bundle params) { main.post(() -> recognizer.triggerOnReadyForSpeech(params)); }
        @Override public void onEndOfSpeech() { main.post(recognizer::triggerOnEndOfSpeech); }
        @Override public void onError(int error) { main.post(() -> recognizer.triggerOnError(error)); }
        @Override public void onResults(Bundle results) { main.post(() -> recognizer.triggerOnResults(results)); }
        /**
         * Callbacks the screen is not checked against are dropped.
         */
        @Override public void onBeginningOfSpeech() {}
        @Override public void onRmsChanged(float rms) {}
        @Override public void onBufferReceived(byte[] buffer) {}
        @Override public void onPartialResults(Bundle results) {}
        @Override public void onSegmentResults(Bundle results) {}
        @Override public void onEndOfSegmentedSession() {}
        @Override public void onLanguageDetection(Bundle results) {}
        @Override public void onEvent(int type, Bundle params) {}
    }
}
