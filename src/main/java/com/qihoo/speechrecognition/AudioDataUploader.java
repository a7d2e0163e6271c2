/*
 * Last node of the audio chain. It copies each non-empty packet and queues it on a single-thread
 * executor, where an UploadTask opens one chunked multipart POST per request and sends the encoded
 * audio. On the final packet it reads the recognition result and dispatches it. start marks the
 * session as still to be opened, reset and release stop the executor and drop the connection, and
 * upload recreates the executor when needed. The connection and outputStream fields are shared by
 * openSession and transmit, which run on the executor thread.
 */
package com.qihoo.speechrecognition;

import android.os.Build;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import com.qihoo360.wenda.common.http.ApiClient;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

final class AudioDataUploader extends AudioDataConsumer {
	/**
	 * Last sequence number received; it is only logged.
	 */
	private int sequence;
    /**
     * Set by openSession and nulled by disconnect, which either the upload thread or reset may
     * call.
     */
    HttpURLConnection connection = null;
    DataOutputStream outputStream = null;
    /**
     * Turns raw packets into the bytes that transmit writes; it is started, reset and released
     * together with this node.
     */
    AudioSpeexEncoder encoder = null;
    AudioListener dispatcher;
    /**
     * One thread, so queued packets are encoded and sent in arrival order; reset and release set
     * it to null.
     */
    private ExecutorService executor = Executors
			.newFixedThreadPool(1);
    String serverUrl;
    /**
     * True from start until a task has opened the connection, so one connection serves all packets
     * of a request.
     */
    boolean sessionOpen;
    
    public AudioDataUploader(AudioListener dispatcher) {
        encoder = new AudioSpeexEncoder(dispatcher);
        this.dispatcher = dispatcher;        
        serverUrl = WendaHelper.getServerUrl();

        AudioLog.debug("AudioDataUploader","ServerUrl = " + serverUrl);
    }

    @Override
    public final void consume(byte data[], int len, int seqNo) {
    	this.sequence = seqNo;
    	AudioLog.debug("AudioDataUploader","Sequence = " + this.sequence);
    	
        // Non-empty packets are copied into a new array, so the queued task does not share the
        // caller's buffer. An empty non-final packet queues nothing.
        if (len != 0) {
        	ByteBuffer buf = ByteBuffer.allocate(len);            
            buf.put(data, 0, len);
            upload(buf.array(), seqNo);
        } else if (seqNo < 0) {
        	// An empty final packet numbered -1 is both the first and the last packet and carries
        	// no audio, so a speech timeout is reported instead of an upload. Other empty final
        	// packets still queue a task that closes the body and reads the result.
        	if (Math.abs(seqNo) == 1) {
        		dispatcher.onError(requestId, SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        	} else {
        		upload(null, seqNo);
        	}
        }
 
        super.consume(data, len, seqNo);
    }
    
    @Override
    final void start(UUID requestId, WendaHelper wendaConfig) {
        // The first UploadTask of the new request sees this flag and opens the connection.
        sessionOpen = true;
        encoder.start(requestId, wendaConfig);
        super.start(requestId, wendaConfig);
    }
    
    @Override
    public final void reset() {
    	AudioLog.debug("AudioDataUploader", "Upload is reset");
    	
    	encoder.reset();

		if (executor != null) {
			// shutdownNow drops queued tasks and interrupts the running one. Disconnecting ends its
			// network wait, and it is let finish, so it cannot drop or report on the next session.
			// upload creates a new executor when one is needed.
			executor.shutdownNow();
			disconnect();
			try {
				executor.awaitTermination(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Nulled so that upload builds a fresh executor, because a shut-down executor rejects
			// new tasks.
			executor = null;
		}
		
		// Also runs when executor was already null, so a connection left open is still closed.
		disconnect();
        super.reset();
    }

    @Override
    public final void release() {
    	AudioLog.debug("AudioDataUploader", "release!");
    	
    	encoder.release();

		if (executor != null) {
			// Unlike reset, release neither waits for a running task nor calls disconnect.
			executor.shutdownNow();
			executor = null;
		}
		
		AudioLog.debug("AudioDataUploader", "finish release!");
		
        super.release();
    }
        
	/**
	 * Calling this again does nothing once connection is null. Both reset and the upload thread
	 * call it, so it is synchronized.
	 */
	final synchronized void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	private void upload(byte[] audioData, int seqNo) {
		UploadTask task = new UploadTask(this, seqNo, audioData);
		// Null after reset or release; the new pool again has one thread, which keeps packets in
		// order.
		if (executor == null) {
			executor = Executors.newFixedThreadPool(1);
		}		
		
		executor.submit(task);
	}
    
	/**
	 * Runs on the executor thread and writes one encoded packet to the open request body. For the
	 * final packet (negative seqNo) it also closes the body, waits for the response and reports
	 * either the recognized text or an error through the dispatcher.
	 */
	static void transmit(AudioDataUploader uploader, byte[] audioData, int seqNo) throws IOException, JSONException {
		boolean gzip = false;

		// The fields are read once into locals, so a concurrent disconnect that nulls
		// uploader.connection does not change the connection object used below.
		UUID requestId = uploader.requestId;
		DataOutputStream outputStream = uploader.outputStream;
		HttpURLConnection connection = uploader.connection;
		
		// With null audio nothing is written; a final packet then only finishes the request.
		if(audioData != null) {
			ByteArrayBuffer tmpBuf = new ByteArrayBuffer(
					audioData.length);
			tmpBuf.clear();
			tmpBuf.append(audioData, 0, audioData.length);
			long startTime = System.currentTimeMillis();
			outputStream.write(tmpBuf.toByteArray());

			long endTime = System.currentTimeMillis();
			AudioLog.debug("AudioDataUploader", "Sequence No. = " + seqNo
					+ " time spent in mOutputStream.write = "
					+ (endTime - startTime));
		}
		
		// Closing the stream ends the chunked body. getResponseCode then blocks until the server
		// answers or the 60 s read timeout expires.
		if (seqNo < 0) {

			outputStream.flush();
			outputStream.close();

			AudioLog.debug("AudioDataUploader", "data upload to server successfully");

			long startTime = System.currentTimeMillis();
			int resCode = connection.getResponseCode();
			long endTime = System.currentTimeMillis();
			AudioLog.debug("AudioDataUploader", "Sequence No. = " + seqNo
					+ " time spent in httpUrlConn.getResponseCode = "
					+ (endTime - startTime));

			AudioLog.debug("AudioDataUploader", "Response code:" + resCode);

			// Any status other than 200 is reported as a server error.
			if (resCode == HttpURLConnection.HTTP_OK) {
				String contentEncoding = connection.getHeaderField("Content-Encoding");
				// The request advertised gzip, so a Content-Encoding containing gzip, in any
				// letter case, wraps the body in a GZIPInputStream.
				if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
					gzip = true;
					AudioLog.debug("AudioDataUploader", "gzip found");
				}
				InputStream inStr = connection.getInputStream();
				inStr.available();
				if (gzip) {
					inStr = new GZIPInputStream(inStr);
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(inStr));
				StringBuilder retBuilder = new StringBuilder();
				String line = null;
				// readLine strips line breaks, so the lines are joined without them before JSON
				// parsing.
				while ((line = reader.readLine()) != null) {
					retBuilder.append(line);
				}
				
				inStr.close();
				reader.close();

				String result = retBuilder.toString();				
				AudioLog.debug("AudioDataUploader", "Response result = " + result);
				
				// Expects a body like {"result":{"err_no":0,"content":"..."}}. A missing result
				// object makes getJSONObject throw JSONException, which UploadTask reports as a
				// client error.
				JSONObject json = new JSONObject(result);
				JSONObject resProwind = json.getJSONObject("result");
				// A missing err_no defaults to -1 and counts as a failure.
				int errNo = resProwind.optInt("err_no", -1);
				if (errNo == 0) {
					String content = resProwind.optString("content");
					if(content == null) {
						uploader.dispatcher.onError(requestId, SpeechRecognizer.ERROR_NO_MATCH);
					} else {
						// The text goes out as a one-element list under RESULTS_RECOGNITION, the
						// key that Android recognition listeners read.
						Bundle bundle = new Bundle();
						ArrayList<String> paramList = new ArrayList<String>();							
	
						paramList.add(content);
						bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, paramList);							
						
						if (seqNo > 0) {
							AudioLog.debug("AudioDataUploader", "Partial recognition result = " + content);
							uploader.dispatcher.onPartialResults(requestId, bundle);
						} else {
							AudioLog.debug("AudioDataUploader", "Whole recognition result = " + content);
							uploader.dispatcher.onResults(requestId, bundle);
						}
					}
				} else if (seqNo < 0) {
					uploader.dispatcher.onError(requestId, SpeechRecognizer.ERROR_SERVER);
					AudioLog.debug("AudioDataUploader", "Whole recognition result error = " + errNo);
				} else {
					AudioLog.debug("AudioDataUploader", "Partial recognition result error = " + errNo);
				}
			} else {
				uploader.dispatcher.onError(requestId, SpeechRecognizer.ERROR_SERVER);
			}
		}
	}
	
	/**
	 * Opens the POST for a request. It builds the multipart preamble: a property part holding the
	 * request JSON, then the headers of the content part. It then signs the URL, connects with
	 * chunked streaming and writes the preamble, leaving the stream open so transmit can append
	 * audio as the body of the content part.
	 */
	static void openSession(AudioDataUploader uploader) throws IOException, JSONException {
		String authUrl = null;
		ByteArrayBuffer byteArrBuf = new ByteArrayBuffer(255);
		byteArrBuf.clear();

		JSONObject jsonArg = new JSONObject();
		jsonArg.put("req_id", uploader.requestId);

		String appId = AppConfig.appId;
		AudioLog.debug("AudioDataUploader", "upload app id is:" + appId);
		jsonArg.put("app_id", appId);		// 应用ID
		jsonArg.put("ret_fmt", "json");		// 返回的格式
		jsonArg.put("protocol", "0.1");		// 协议版本
		jsonArg.put("encode", "utf-8");		// 编码
		// The platform field is "Android", the URL-encoded device model and OS release, and the
		// SDK level, joined by &.
		String platformStr = "Android&" + URLEncoder.encode(Build.MODEL)
				+ "&" + URLEncoder.encode(Build.VERSION.RELEASE) + "&"
				+ Build.VERSION.SDK_INT;
		jsonArg.put("platform", platformStr);
		jsonArg.put("version", "0.0.3.1");

		// Describes the audio format: quality 8 and the band id of AudioSpeexEncoder.wideBandMode.
		JSONObject encode = new JSONObject();
		encode.put("name", "speex");
		encode.put("quality", 8);
		encode.put("band", AudioSpeexEncoder.wideBandMode.bandId);
		jsonArg.put("encode", encode);

		// Each part delimiter is "--" followed by the boundary given in Content-Type, as
		// multipart/form-data requires.
		StringBuilder builder = new StringBuilder(
				"\r\n----------Acme*VR\r\nContent-Disposition: form-data; name=\"property\"\r\n\r\n");
		byte[] tmpData = builder.toString().getBytes();
		byteArrBuf.append(tmpData, 0, tmpData.length);

		byte[] jsonArgData = jsonArg.toString().getBytes("utf-8");
		byteArrBuf.append(jsonArgData, 0, jsonArgData.length);

		// Only the header of the content part is written here; transmit later streams the encoded
		// audio as its body.
		tmpData = "\r\n----------Acme*VR\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\n"
				.getBytes();
		byteArrBuf.append(tmpData, 0, tmpData.length);
		AudioLog.debug("AudioDataUploader", new String(byteArrBuf.toByteArray()));

		// 生成带签名的请求地址, 失败时 authUrl 保持为 null
		String serverUrl = ApiClient.serverUrl(uploader.serverUrl);
		String secretKey = AppConfig.secretKey;
		buildAuthUrl: {
			int uriStart;
			if (serverUrl.contains("http")) {
				int hostStart = serverUrl.indexOf(":") + 3;
				// Rejects a URL with no colon (hostStart 2), with the colon first (hostStart 3),
				// or with at most one character after "://".
				if (hostStart <= 3 || hostStart >= serverUrl.length() - 1) {
					AudioLog.error("UrlAuth", "bad url");
					break buildAuthUrl;
				}
				uriStart = hostStart + serverUrl.substring(hostStart).indexOf("/");
			} else {
				uriStart = serverUrl.indexOf("/");
			}
			// Without the http scheme the path must start after index 0, so -1 (no slash) and 0
			// both fail.
			if (uriStart <= 0) {
				AudioLog.error("UrlAuth", "no uri");
				break buildAuthUrl;
			}
			String host = serverUrl.substring(0, uriStart - 1);
			String uri = serverUrl.substring(uriStart);
			AudioLog.debug("UrlAuth", "host=" + host + " path=" + uri);
			// The nonce and the Unix time in seconds go into both the signed string and the query,
			// as md5 and time.
			String nonce = UUID.randomUUID().toString();
			String time = String.valueOf(System.currentTimeMillis() / 1000L);
			// The signed string is the nonce, the content type and the time, each ending in a
			// newline, signed together with POST and the canonicalized path. A null signature
			// leaves authUrl null.
			String signature = WendaHelper.generateUrlSign(secretKey, "POST",
					nonce + "\n" + "multipart/form-data; boundary=--------Acme*VR" + "\n" + time + "\n",
					WendaHelper.canonicalizeResource(uri));
			if (signature != null) {
				String auth = "360STOR_" + appId + ":" + signature;
				// Appends with & when the URL already has a query; otherwise it starts one with ?.
				if (serverUrl.contains("?")) {
					authUrl = serverUrl + "&time=" + time + "&md5=" + nonce + "&auth=" + auth;
				} else {
					authUrl = serverUrl + "?time=" + time + "&md5=" + nonce + "&auth=" + auth;
				}
				AudioLog.debug("UrlAuth", "authUrl=" + authUrl);
			}
		}
		
		// 通信
		URL url = new URL(authUrl);
		uploader.connection = (HttpURLConnection)url.openConnection();
		uploader.connection.setDoInput(true);
		uploader.connection.setDoOutput(true);
		uploader.connection.setRequestMethod("POST"); // 必须是大写
		uploader.connection.setUseCaches(false);
		uploader.connection.setInstanceFollowRedirects(true);
		uploader.connection.addRequestProperty("Accept-Encoding","gzip");
		uploader.connection.setConnectTimeout(20000); // 20 secs connect timeout
		uploader.connection.setReadTimeout(60000); 	// 60 secs read timeout

		// On SDK levels above 13, asks for the connection to be closed after the response instead
		// of kept alive.
		if (android.os.Build.VERSION.SDK_INT > 13) {
			uploader.connection.setRequestProperty("Connection", "close");
		}
		uploader.connection.setRequestProperty("Content-Type","multipart/form-data; boundary=--------Acme*VR");
		// Chunk length 0 selects the default chunk size. Streaming lets the body go out packet by
		// packet without a known total length.
		uploader.connection.setChunkedStreamingMode(0);

		uploader.connection.connect();
		
		// The preamble is written right after connecting, and transmit later writes audio to this
		// same stream.
		uploader.outputStream = new DataOutputStream(uploader.connection.getOutputStream());
		uploader.outputStream.write(byteArrBuf.toByteArray());
	}	    
}
