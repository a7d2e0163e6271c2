/*
 * Feedback reply handler. It is built with a null context, so appGlobal is null. check always
 * passes, so any reply with a zero error code reaches onSaveComplete.
 */
package com.qihoo360.wenda.listener;

import com.qihoo360.wenda.model.FeedbackResponse;
import com.qihoo360.wenda.response.ResponseDispatcher;
import com.qihoo360.wenda.response.ResponseListener;

/** misc/addfeedback: only the envelope counts. */
public class CommitListener extends ResponseDispatcher<FeedbackResponse> {
	public CommitListener(ResponseListener listener) {
		super(null, listener, FeedbackResponse.class);
	}

	@Override
	protected int check(FeedbackResponse response) {
		return 0;
	}

	@Override
	protected void save(FeedbackResponse response) {
	}
}
