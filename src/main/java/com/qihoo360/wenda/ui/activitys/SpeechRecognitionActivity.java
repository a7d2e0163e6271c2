/*
 * Runs voice recognition on its own screen. onCreate binds the title, status images and the
 * cancel, stop and retry buttons, creates the recognizer from AppConfig and gives it the
 * RecognitionListener. It then starts recognition through restartRecognition. The recognizer is
 * stopped and released in both finish() and onDestroy(); nulling the field makes whichever runs
 * second skip that work. resetRecognition brings the views back to the listening layout before
 * starting again.
 */
package com.qihoo360.wenda.ui.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.speechrecognition.AppConfig;
import com.qihoo360.wenda.R;

public class SpeechRecognitionActivity extends Activity {
    ImageView recognitionImage;
    ImageView microphoneBgImage;
    ImageView amplitudeImage;
    ImageView microphoneImage;
    TextView titleText;
    ImageView networkErrorImage;
    AppConfig recognizer = null;
    int status;
    Button stopButton;
    Button retryButton;

    private boolean autoStart = true;
    private Button cancelButton;

    private View.OnClickListener buttonClickListener = new ButtonClickListener(this);
    private RecognitionListener recognitionListener =new SpeechListener(this) ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speech_recognition);

        titleText = (TextView)findViewById(R.id.txt_title);
        networkErrorImage = (ImageView)findViewById(R.id.img_network_disconnect);
        recognitionImage = (ImageView)findViewById(R.id.img_recognition);
        microphoneBgImage = (ImageView)findViewById(R.id.img_speech_microphone_bg);
        amplitudeImage = (ImageView)findViewById(R.id.img_amplitude);
        microphoneImage = (ImageView)findViewById(R.id.img_microphone);
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        stopButton = (Button)findViewById(R.id.btn_stop);
        retryButton = (Button)findViewById(R.id.btn_retry);

        cancelButton.setOnClickListener(buttonClickListener);
        stopButton.setOnClickListener(buttonClickListener);
        retryButton.setOnClickListener(buttonClickListener);

        // A global layout listener runs after layout passes, when the amplitude image has measured
        // sizes.
        amplitudeImage.getViewTreeObserver().addOnGlobalLayoutListener(new AmplitudeLayoutListener(this));

        recognizer = AppConfig.create(getApplicationContext(),
                "YOUR_APP_ID", "YOUR_APP_KEY");
        recognizer.setRecognitionListener(recognitionListener);
        // Auto-start is set from a field that is always true in the shown code.
        recognizer.setAutoStart(autoStart);
        restartRecognition();
    }

    @Override
    protected void onDestroy() {
        if (recognizer != null) {
            recognizer.stop();
            recognizer.release();
            recognizer = null;
        }
        super.onDestroy();
    }

    /**
     * Stopping first ends any running session before a new one starts. It needs a non-null
     * recognizer, so it cannot run after finish() or onDestroy().
     */
    final void restartRecognition() {
        recognizer.stop();
        recognizer.start();
    }
    @Override
    public void finish() {
        if (recognizer != null) {
            recognizer.stop();
            recognizer.release();
            recognizer = null;
        }
        super.finish();
    }

    void setViewHeight(View view, int height) {
        // Requires the view's parent to be a RelativeLayout; other layout params would throw
        // ClassCastException. Setting the params again triggers a new layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    void stopListening() {
        recognizer.stopListening();
    }

    // Restores the recording state of the UI and starts recognizing again.
    void resetRecognition() {
        titleText.setText(R.string.title_speech_ask_question);
        networkErrorImage.setVisibility(View.GONE);
        microphoneImage.setVisibility(View.VISIBLE);
        amplitudeImage.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        restartRecognition();
    }
}
