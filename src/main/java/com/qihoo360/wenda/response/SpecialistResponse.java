/*
 * Not a BaseResponse; listeners get null as its response object.
 */
package com.qihoo360.wenda.response;

import com.qihoo360.wenda.model.UserForBusiness;

/**
 * The expert of the hotline (user/specialist).
 */
public class SpecialistResponse extends WendaResponse {
	private UserForBusiness data;

	public UserForBusiness getData() {
		return data;
	}
}
