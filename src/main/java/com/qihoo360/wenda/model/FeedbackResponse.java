package com.qihoo360.wenda.model;

/**
 * Response类：反馈 <BR>
 * --------------------------------------------------- <BR>
 */
public class FeedbackResponse extends BaseResponse {

}
