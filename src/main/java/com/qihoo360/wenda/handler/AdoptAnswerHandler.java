/*
 * Handles the reply to adopting a best answer. It passes no context to the dispatcher, accepts
 * every parsed reply, and stores nothing, leaving any reaction to the listener.
 */
package com.qihoo360.wenda.handler;

import com.qihoo360.wenda.model.AdoptAnswerResponse;
import com.qihoo360.wenda.response.ResponseDispatcher;
import com.qihoo360.wenda.response.ResponseListener;

/** ask/chosebestans: no data; the screen marks the adoption itself. */
public class AdoptAnswerHandler extends ResponseDispatcher<AdoptAnswerResponse> {
	public AdoptAnswerHandler(ResponseListener listener) {
		super(null, listener, AdoptAnswerResponse.class);
	}

	@Override
	protected int check(AdoptAnswerResponse response) {
		// Always 0, since there is no data here to check.
		return 0;
	}

	@Override
	protected void save(AdoptAnswerResponse response) {
	}
}
