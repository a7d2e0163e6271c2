/*
 * Turns speech-recognizer callbacks into changes on the owning SpeechRecognitionActivity's views
 * and into its activity result. It holds that activity and writes straight into its view fields
 * and its status value. While audio arrives, onBufferReceived resizes the amplitude image.
 * onEndOfSpeech switches the screen to its recognizing state. The call then ends in one of two
 * ways: onError swaps in the error views and a message, or onResults hands back the top transcript
 * and finishes the activity.
 */
package com.qihoo360.wenda.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.view.View;

import com.qihoo.speechrecognition.AudioLog;
import com.qihoo360.wenda.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * 识别结果回调
 */
final class SpeechListener implements RecognitionListener {
	/**
	 * Package-private fields of this activity are read and set directly, so the listener only
	 * works with a SpeechRecognitionActivity whose views already exist.
	 */
	private SpeechRecognitionActivity activity;
	
	SpeechListener(SpeechRecognitionActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final void onBeginningOfSpeech() {}

    @Override
    public final void onBufferReceived(byte[] data) {
        if (data != null && data.length != 0) {
            // The bytes are read as 16-bit little-endian PCM samples; an odd trailing byte is
            // dropped by the short view.
            ShortBuffer shortBuf = ByteBuffer.wrap(data, 0, data.length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            final short[] audioData = new short[shortBuf.remaining()];
            shortBuf.get(audioData, 0, shortBuf.remaining());

            int sum = 0;
            // Adds up the absolute value of each sample; negating a negative short such as -32768
            // still fits in the int.
            for(int i=0; i<audioData.length; i++)
            {
                if(audioData[i] > 0)
                {
                    sum += audioData[i];
                }
                else
                {
                    sum -= audioData[i];
                }
            }
            
            // The +1 keeps the division legal when a single byte yields zero samples (0 / 1 = 0),
            // at the cost of a slightly low average.
            final int avgAudioData = sum / (audioData.length + 1);
            // Clamps the mean to 0..5000, integer-divides by 50 to get 0..100, then scales to
            // 0.0..1.0; a mean of 1234 gives 1234 / 50 = 24, so 0.24.
            float displayAmp = Math.min(Math.max(avgAudioData, 0), 5000) / 50 / 100.0F;

            float del = 1F*displayAmp*(0.4F*activity.status);
            
            // Height runs from 0.3 to 0.7 of status; with status 100 and amp 0.24, del = 0.24 * 40
            // = 9.6, so (int)(30 + 9.6) = 39.
            int amp = (int)(0.3F*activity.status+del);
            
            activity.setViewHeight(activity.amplitudeImage, amp);
        }
    }

    @Override
    public final void onEndOfSpeech() {
        // Speech has ended, so the stop button is hidden and the recognizing indicator is shown
        // until onResults or onError arrives.
        activity.titleText.setText(R.string.title_speech_recognitioning);
        activity.recognitionImage.setVisibility(View.VISIBLE);
        
        activity.stopButton.setVisibility(View.GONE);
    }

    @Override
    public final void onError(int error) {
        // Hides the recognizing and microphone visuals and shows the network-error image and retry
        // button, whatever the error code is.
        activity.recognitionImage.setVisibility(View.GONE);
        
        activity.microphoneBgImage.setVisibility(View.GONE);
        activity.amplitudeImage.setVisibility(View.GONE);
        activity.microphoneImage.setVisibility(View.GONE);
        
        activity.networkErrorImage.setVisibility(View.VISIBLE);
        
        activity.stopButton.setVisibility(View.GONE);
        activity.retryButton.setVisibility(View.VISIBLE);

        
        String errorTxt = "";
        
        // Codes 1 to 8 match the platform SpeechRecognizer ERROR_* constants: network timeout,
        // network, audio, server, client, speech timeout, no match, recognizer busy. Any other
        // value falls to an unknown-error message.
        switch(error)
        {
        case 1:
            errorTxt = "超时了，网络速度/识别速度不给力啊";
            break;
        case 2:
            errorTxt = "网络出问题了，重新试试吧";
            break;
        case 3:
            errorTxt = "录音出错了";
            break;
        case 4:
            errorTxt = "服务器出错了";
            break;
        case 5:
            errorTxt = "客户端错误";
            break;
        case 6:
            errorTxt = "没有检测到语音";
            break;
        case 7:
            errorTxt = "没有识别内容";
            break;
        case 8:
            errorTxt = "录音机忙";
            break;
            
        default:
            errorTxt = "未知错误";
                break;
        }

        activity.titleText.setText(errorTxt);
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {}

    @Override
    public final void onPartialResults(Bundle partialResults) {}

    @Override
    public final void onReadyForSpeech(Bundle params) {}

    @Override
    public final void onResults(Bundle results) {
        // With no bundle the activity finishes without calling setResult, so the caller gets the
        // default canceled result.
        if (results == null) {
        	activity.finish();
        } else {
            Intent intent = new Intent();
            // Only the first, best-ranked candidate under the recognizer's results key is used.
            ArrayList<String> nbest = results.getStringArrayList("results_recognition");
            if (nbest != null && nbest.size() > 0) {
                String result = nbest.get(0);
                AudioLog.log("SpeechRecognitionActivity", "recognition result = " + result);
                intent.putExtra("speech_content", result);
                // The transcript goes back to the caller under the "speech_content" extra. An
                // empty list finishes without setting a result.
                activity.setResult(Activity.RESULT_OK, intent);
            } else {
                AudioLog.log("SpeechRecognitionActivity", "no recognition result");
            }
            activity.finish();
         }
    }

    @Override
    public final void onRmsChanged(float rmsdB) {}
}
