package com.qihoo360.wenda.model;

import com.qihoo360.wenda.response.WendaResponse;

/**
 * Base of the model responses; each carries its payload in data.
 */
public class BaseResponse extends WendaResponse {
}
