/*
 * Contract shared by the GET and POST requests: a caller sets a receiver, and execute runs the
 * exchange synchronously. A successful body goes to the receiver; otherwise execute throws
 * HttpRequestException. The message constants are the texts those exceptions carry, and
 * getEncoding tells StringHttpRequest how to decode the bytes.
 */
package com.qihoo360.accounts.api.http;

public interface IHttpRequest {

    /**
     * 网络异常
     */
    public static final int NET_EXCE_CODE = -1;

    /**
     * 协议异常
     */
    public static final int PROTOCOL_EXCE_CODE = -3;

    public static final String PROTOCOL_EXCE_MSG = "client protocol exception";

    public static final String RESPONSE_EXCE_MSG = "server response exception";

    /**
     * 发送数据异常
     */
    public static final int ENCODE_EXCE_CODE = -4;

    public static final String ENCODE_EXCE_MSG = "sned request data exception";

    /**
     * 接收数据异常
     */
    public static final int DECODE_EXCE_CODE = -2;

    public static final String DECODE_EXCE_MSG = "receive response data exception";

    /**
     * 未知异常
     */
    public static final int UNKNOWN_EXCE_CODE = -5;

    public static final String UNKNOWN_EXCE_MSG = "unknow exception";

    void setSoTimeout(int soTimeout);

    String getEncoding();

    void execute() throws HttpRequestException;

    /**
     * The receiver must be set before execute, since the body is handed to it during that call.
     */
    void setReceiver(IHttpResponseReceiver receiver);

}
