/*
 * One queued upload step, run on AudioDataUploader's single executor thread: it opens the
 * connection if the request has none yet, encodes its packet and transmits it. Network failures
 * become ERROR_NETWORK_TIMEOUT or ERROR_NETWORK, and JSON failures become ERROR_CLIENT. Failed
 * tasks and the final packet's task disconnect.
 */
package com.qihoo.speechrecognition;

import android.speech.SpeechRecognizer;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

final class UploadTask implements Runnable {
	private AudioDataUploader uploader;
	private final int sequence;
	private final byte[] audioData;

	UploadTask(AudioDataUploader uploader, int sequence, byte[] data) {
		this.uploader = uploader;
		this.sequence = sequence;
		this.audioData = data;
	}

	@Override
	public final void run() {
		try {
			if (uploader.sessionOpen) {
				AudioDataUploader.openSession(uploader);
				// Cleared only after openSession returns, so if opening throws, the next task
				// tries again.
				uploader.sessionOpen = false;
			}
			
			int len = (audioData != null ? audioData.length : 0);
			
			// An empty final packet passes null with length 0 to the encoder.
			byte[] speexData = uploader.encoder.encodeAll(audioData, len, sequence);
			AudioDataUploader.transmit(uploader, speexData, sequence);
		} catch (IOException ex) {
			AudioLog.error("AudioDataUploader","IOException in upload data, exception = " + ex.toString());

			if (ex instanceof SocketTimeoutException) {
				uploader.dispatcher.onError(uploader.requestId, SpeechRecognizer.ERROR_NETWORK_TIMEOUT);
			} else {
				uploader.dispatcher.onError(uploader.requestId, SpeechRecognizer.ERROR_NETWORK);
			}
			// a failed upload always drops the connection
			uploader.disconnect();
		} catch (JSONException ex) {
			AudioLog.error("AudioDataUploader","JSONException in upload data, exception = " + ex.toString());
			uploader.dispatcher.onError(uploader.requestId,
					SpeechRecognizer.ERROR_CLIENT);
			uploader.disconnect();
		} finally {
			// The final packet ends the request, so the connection is dropped even on success.
			if (sequence < 0) {
		   		uploader.disconnect();
			}
		}
	}
}
