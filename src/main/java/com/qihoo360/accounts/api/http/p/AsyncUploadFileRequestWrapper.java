/*
 * Uploads a stream of file data in an HTTP POST on an AsyncTask background thread and reports the
 * outcome to one of two abstract callbacks on the main thread. The constructor configures an
 * HttpUploadFileRequest with the helper's URI, the cookie, the encrypted parameters, the data
 * stream and the file type. doInBackground runs the request once and packs either the text reply
 * or the error code into a Result, and onPostExecute routes that Result to dataArrival or
 * exceptionCaught.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.HttpUploadFileRequest;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.DataInputStream;
import java.net.URI;
import java.util.Map;

public abstract class AsyncUploadFileRequestWrapper extends AsyncTask<Void, Integer, AsyncUploadFileRequestWrapper.Result> {
    public final static int SUCC = 1;
    public final static int ERR = 0;
    private static final String TAG = "ACCOUNT.AsyncUploadFileRequestWrapper";
    private final HttpUploadFileRequest mPostRequest = new HttpUploadFileRequest();
    private final IHttpPostHelper mHelper;

    /**
     * @param httpCookies 附带的Cookie数据
     * @param helper      请求参数辅助类
     */
    public AsyncUploadFileRequestWrapper(Context context, Map<String, String> httpCookies,
                                         DataInputStream dataInputStream, String fileType,
                                         IHttpPostHelper helper) {
        mHelper = helper;
        initialize(httpCookies, dataInputStream, fileType);
    }

    private void initialize(Map<String, String> httpCookies, DataInputStream dataInputStream, String fileType) {
        URI uri = mHelper.getUri();
        if (BuildEnv.LOGD_ENABLED) Log.d(TAG, "POST URI=" + uri);
        mPostRequest.setUri(uri);
        // Unlike the other wrappers, the cookie string goes to setRequestCookie rather than to an
        // explicit Cookie header.
        mPostRequest.setRequestCookie(mHelper.getCookie(httpCookies));
        mPostRequest.setPostParameters(mHelper.getCryptedParams());
        mPostRequest.setDataInputStream(dataInputStream);
        mPostRequest.setFileType(fileType);
    }


    public Map<String, String> getCookie() {
        return mPostRequest.getResponseCookie();
    }

    @Override
    protected Result doInBackground(Void... params) {
        Result result = new Result();
        // Only HttpRequestException is caught here; its error code replaces the default SUCC, and
        // data stays null.
        try {
            result.data = mPostRequest.execute();
        } catch (HttpRequestException e) {
            result.code = e.getErrorCode();
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // A Result whose code was never overwritten still holds SUCC, so success means no
        // HttpRequestException was caught.
        if (result.code == SUCC) {
            dataArrival(result.data);
        } else {
            exceptionCaught(result.code);
        }
    }

    /**
     * AsyncTask skips onPostExecute after a cancel, so a cancelled upload triggers neither
     * callback.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * 当调用失败时，该回调会被调用，通过对该参数进行判断进行处理
     *
     * @param errCode 标识调用时异常的异常码
     */
    public abstract void exceptionCaught(int errCode);

    /**
     * dataArrival    如果交互过程正常，该回调会被调用
     *
     * @param result 交互成功时所取得的结果
     */
    protected abstract void dataArrival(String result);

    public static class Result {
        public int code = SUCC;
        public String data;
    }
}
