/*
 * Response for agreeing with an answer: BaseResponse fields plus a data payload whose inner class
 * echoes the request as an AgreeAns.
 */
package com.qihoo360.wenda.model;

/**
 * Response类：赞同回答 <BR>
 * --------------------------------------------------- <BR>
 */
public class AgreeAnsResponse extends BaseResponse {
	private AgreeAnsData data;

	public AgreeAnsData getData() {
		return data;
	}

	public void setData(AgreeAnsData data) {
		this.data = data;
	}

	/**
	 * Entity类：赞同回答的返回数据 <BR>
	 * --------------------------------------------------- <BR>
	 */
	public class AgreeAnsData {
		/**
		 * Request arguments returned in the response, mapped onto AgreeAns.
		 */
		private AgreeAns req_args;

		public AgreeAns getReq_args() {
			return req_args;
		}

		public void setReq_args(AgreeAns req_args) {
			this.req_args = req_args;
		}
	}
}
