/*
 * Agree-on-question reply handler. check requires req_args, because save reads the agree from it.
 * save records the agree, then raises the question's count, both under the logged-in user's id.
 * This needs a non-null context so appGlobal exists.
 */
package com.qihoo360.wenda.receiver;

import android.content.Context;

import com.qihoo360.wenda.dao.QuestionAgreeDao;
import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.model.AgreeAsk;
import com.qihoo360.wenda.model.AgreeAskResponse;
import com.qihoo360.wenda.response.ResponseDispatcher;
import com.qihoo360.wenda.response.ResponseListener;

/** ask/agreeask: the agree is remembered and the question's count goes up. */
public class AgreeAskReceiver extends ResponseDispatcher<AgreeAskResponse> {
	public AgreeAskReceiver(Context context, ResponseListener listener) {
		super(context, listener, AgreeAskResponse.class);
	}

	@Override
	protected int check(AgreeAskResponse response) {
		return response.getData() == null || response.getData().getReq_args() == null ? ERR_BAD_DATA : 0;
	}

	@Override
	protected void save(AgreeAskResponse response) {
		AgreeAsk agree = response.getData().getReq_args();
		// The agree is recorded first; its ask id then picks the question whose count changes.
		new QuestionAgreeDao(context).synchAgree(agree, userId());
		new QuestionDao(context).updateAgreeCount(agree.getAsk_id(), userId());
	}
}
