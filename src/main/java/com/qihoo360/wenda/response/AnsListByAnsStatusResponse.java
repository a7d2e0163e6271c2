/*
 * Not a BaseResponse, so listeners receive null as its response object.
 */
package com.qihoo360.wenda.response;

public class AnsListByAnsStatusResponse extends WendaResponse {
	private AnsListByAnsStatusData data;

	public AnsListByAnsStatusData getData() {
		return data;
	}
}
