package com.qihoo360.wenda.model;

/**
 * Response类：采纳回答 <BR>
 * --------------------------------------------------- <BR>
 */
public class AdoptAnswerResponse extends BaseResponse {

}
