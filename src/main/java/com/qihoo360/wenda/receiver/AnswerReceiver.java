/*
 * Answer-posting reply handler. It matches the reply to the locally stored answer by the key sent
 * with it and writes the server's ans_id onto it. It then raises the question's answer count, both
 * under the logged-in user's id.
 */
package com.qihoo360.wenda.receiver;

import android.content.Context;

import com.qihoo360.wenda.dao.AnswerDao;
import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.model.AnswerData;
import com.qihoo360.wenda.model.AnswerResponse;
import com.qihoo360.wenda.response.ResponseDispatcher;
import com.qihoo360.wenda.response.ResponseListener;

/** ask/answer: the pending answer sent with this key gets its ans_id; the count goes up. */
public class AnswerReceiver extends ResponseDispatcher<AnswerResponse> {
	public AnswerReceiver(Context context, ResponseListener listener) {
		super(context, listener, AnswerResponse.class);
	}

	@Override
	protected int check(AnswerResponse response) {
		// Only data is required; key, ans_id and ask_id are passed on as they come.
		return response.getData() == null ? ERR_BAD_DATA : 0;
	}

	@Override
	protected void save(AnswerResponse response) {
		AnswerData data = response.getData();
		new AnswerDao(context).updateAnswerId(data.getKey(), data.getAns_id(), userId());
		new QuestionDao(context).updateAnswerCount(data.getAsk_id(), userId());
	}
}
