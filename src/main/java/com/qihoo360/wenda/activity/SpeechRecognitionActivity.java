/*
 * Shows a voice input dialog that records speech through the AppConfig recognizer and returns the
 * first recognised text to the calling activity as a result extra. onCreate binds the views,
 * creates the recognizer with mListener as its callback and starts listening. Audio buffers drive
 * the height of the volume bar, end of speech switches to a recognising state, results finish the
 * activity, and errors switch to a retry screen. The buttons stop listening, cancel and close, or
 * restart, and onDestroy releases the recognizer.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.speechrecognition.AppConfig;
import com.qihoo.speechrecognition.AudioLog;
import com.qihoo360.wenda.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class SpeechRecognitionActivity extends Activity
{
    public static final String TAG = "SpeechRecognitionActivity";

    /**
     * Extra key under which onResults puts the recognised text for the caller.
     */
    public static final String KEY_SPEECH_CONTENT = "speech_content";

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_SECRECT = "YOUR_APP_SECRET";

    AppConfig mSpeechRecognizer = null;

    /**
     * Read once in onGlobalLayout and 0 until then, so buffers that arrive before layout set the
     * bar height to 0.
     */
    int heightAmplitudeView;// 音量条的高度

    private boolean isEndPoint = true;// 是否开启端点检测

    TextView txtTitle;
    ImageView imgNetworkDisconnect;// 网络不稳定提示标识
    ImageView imgRecognition;// 识别中提示标识
    ImageView imgSpeechMicrophoneBg;// 背景
    ImageView imgAmplitude;
    ImageView imgMicrophone;
    private Button btnCancel;
    Button btnStop;
    Button btnRetry;

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.btn_cancel:
                    // Cancel stops the recognizer and closes without setting a result, so the
                    // caller gets the default RESULT_CANCELED.
                    mSpeechRecognizer.stop();
                    finish();
                    break;
                case R.id.btn_stop:
                    // Unlike cancel, the activity stays open here, so a later onResults or onError
                    // callback decides what happens next.
                    speechStop();
                    break;
                case R.id.btn_retry:
                    speechRetry();
                    break;
            }
        }
    };

    private RecognitionListener mListener = new RecognitionListener()
    {
        @Override
        public void onBufferReceived(byte[] audioData)
        {
            Log.i(TAG, "onBufferReceived");

            if(null == audioData || audioData.length == 0)
            {
                Log.i(TAG, "buffer empty");
                return;
            }

            Log.i(TAG, "get audio data length =" + audioData.length);

            if((null != audioData) && (audioData.length != 0))
            {
                // The bytes are read as little-endian 16-bit samples. asShortBuffer drops a
                // trailing odd byte, so remaining() is the byte length divided by two, rounded
                // down.
                ByteBuffer byteBuffer = ByteBuffer.wrap(audioData, 0, audioData.length);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
                int shortArrsize = shortBuffer.remaining();

                short[] shortArray = new short[shortArrsize];
                shortBuffer.get(shortArray, 0, shortArrsize);

                // Sums the magnitude of every sample; negative samples are subtracted so their
                // absolute value is added.
                int sumVolume = 0;
                for(int i = 0; i < shortArray.length; i++)
                {
                    if(shortArray[i] > 0)
                    {
                        sumVolume += shortArray[i];
                    }
                    else
                    {
                        sumVolume = sumVolume - shortArray[i];
                    }
                }
                // Mean magnitude over length + 1, where the +1 avoids dividing by zero. It is then
                // clamped to 0..5000 and divided by 50, giving a level of 0..100.
                sumVolume = (int)(sumVolume / (shortArray.length + 1));
                sumVolume = Math.max(sumVolume, 0);
                sumVolume = Math.min(sumVolume, 5000);
                sumVolume = sumVolume / 50;

                // The level becomes 0..1 and places the bar between 30% and 70% of its full
                // height. Example: 99 samples with total magnitude 50000 give 500, then level 10
                // and amplitude 0.1, so a 200 px bar becomes 0.1*80 + 60 = 68 px.
                float amplitude = sumVolume / 100.0f;
                float newHeight = amplitude * (heightAmplitudeView * 0.4f) + heightAmplitudeView * 0.3f;

                setViewHeight(imgAmplitude, (int)newHeight);
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params)
        {
            Log.i(TAG, "onEvent");
        }

        @Override
        public void onPartialResults(Bundle partialResults)
        {
            Log.i(TAG, "onPartialResults");
        }

        @Override
        public void onReadyForSpeech(Bundle params)
        {
            Log.i(TAG, "onReadyForSpeech");
        }

        @Override
        public void onResults(Bundle results)
        {
            Log.i(TAG, "onResults");
            // A null bundle closes the screen with no result set.
            if(null == results)
            {
                finish();
                return;
            }

            Intent intent = new Intent();
            // The key matches the value of SpeechRecognizer.RESULTS_RECOGNITION; only the first
            // entry of the list is returned.
            ArrayList<String> list = results.getStringArrayList("results_recognition");

            if((null != list) && (list.size() > 0))
            {
                String str = list.get(0);
                AudioLog.log(TAG, "recognition result = " + str);
                intent.putExtra(KEY_SPEECH_CONTENT, str);
                setResult(RESULT_OK, intent);
            }
            else
            {
                AudioLog.log(TAG, "no recognition result");
            }

            // Finishing in both branches means an empty or missing list also ends the screen, with
            // RESULT_CANCELED because setResult was not called.
            finish();
        }

        @Override
        public void onError(int error)
        {
            Log.i(TAG, "onError");

            AudioLog.log(TAG, "Error return from service, No. = " + error);

            // On any error the microphone views are hidden and the network-disconnect image and
            // title are shown, with Retry taking Stop's place.
            imgRecognition.setVisibility(View.GONE);
            imgSpeechMicrophoneBg.setVisibility(View.GONE);
            imgAmplitude.setVisibility(View.GONE);
            imgMicrophone.setVisibility(View.GONE);
            imgNetworkDisconnect.setVisibility(View.VISIBLE);

            txtTitle.setText(R.string.title_speech_network_disconnect);

            btnStop.setVisibility(View.GONE);
            btnRetry.setVisibility(View.VISIBLE);
        }

        @Override
        public void onEndOfSpeech()
        {
            Log.i(TAG, "onEndOfSpeech");

            // Once speech ends, the dialog shows the recognising title and image and hides Stop
            // while the result is awaited.
            txtTitle.setText(R.string.title_speech_recognitioning);

            imgRecognition.setVisibility(View.VISIBLE);

            btnStop.setVisibility(View.GONE);
        }

        @Override
        public void onBeginningOfSpeech()
        {
            Log.i(TAG, "onBeginningOfSpeech");
        }

        @Override
        public void onRmsChanged(float rmsdB)
        {
            Log.i(TAG, "onRmsChanged");
        }
    };

    private void findView()
    {
        txtTitle = (TextView) findViewById(R.id.txt_title);
        imgNetworkDisconnect = (ImageView) findViewById(R.id.img_network_disconnect);
        imgRecognition = (ImageView) findViewById(R.id.img_recognition);
        imgSpeechMicrophoneBg = (ImageView) findViewById(R.id.img_speech_microphone_bg);
        imgAmplitude = (ImageView) findViewById(R.id.img_amplitude);
        imgMicrophone = (ImageView) findViewById(R.id.img_microphone);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnStop = (Button) findViewById(R.id.btn_stop);
        btnRetry = (Button) findViewById(R.id.btn_retry);

        btnCancel.setOnClickListener(onClickListener);
        btnStop.setOnClickListener(onClickListener);
        btnRetry.setOnClickListener(onClickListener);

        // 获取音量条高度
        imgAmplitude.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Log.i(TAG, "onGlobalLayout");

                // Removing the listener first makes this run only once; otherwise the resize below
                // would cause another layout pass, and the shrunken height would be read as the
                // full one.
                imgAmplitude.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                heightAmplitudeView = imgAmplitude.getHeight();

                // The bar starts at its 30% resting height, the same floor that onBufferReceived
                // uses.
                setViewHeight(imgAmplitude, (int)(heightAmplitudeView * 0.3f));
            }
        });
    }

    private void initSpeechRecognizer()
    {
        mSpeechRecognizer = AppConfig.create(getApplicationContext(), APP_ID, APP_SECRECT);
        mSpeechRecognizer.setRecognitionListener(mListener);
        mSpeechRecognizer.setAutoStart(isEndPoint);// 是否开启端点检测
    }

    final void setViewHeight(View view, int height)
    {
        // The cast requires the view's parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    final void speechRetry()
    {
        // Puts the listening views and Stop button back after onError, then begins a new session.
        txtTitle.setText(R.string.title_speech_ask_question);

        imgNetworkDisconnect.setVisibility(View.GONE);
        imgMicrophone.setVisibility(View.VISIBLE);
        imgAmplitude.setVisibility(View.VISIBLE);

        btnStop.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.GONE);

        startSpeechListening();
    }

    private void speechStop()
    {
        mSpeechRecognizer.stopListening();
    }

    private void startSpeechListening()
    {
        // Stopping first ends any session still running, so start always begins a fresh one.
        mSpeechRecognizer.stop();
        mSpeechRecognizer.start(); // 启动识别.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.speech_recognition);
        findView();

        // The recognizer must exist before startSpeechListening, which calls it directly.
        initSpeechRecognizer();

        startSpeechListening();
    }

    @Override
    protected void onDestroy()
    {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // The null check covers reaching onDestroy before initSpeechRecognizer has run.
        if(null != mSpeechRecognizer)
        {
            mSpeechRecognizer.release();
        }
    }
}
