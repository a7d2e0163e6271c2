/*
 * Handles the reply to a follow-up question by giving the matching local chat row the server's
 * ids. check rejects a reply without data. save then passes the returned append_id, ask_id, ans_id
 * and the client key to ChatDao for the current user.
 */
package com.qihoo360.wenda.handler;

import android.content.Context;

import com.qihoo360.wenda.dao.ChatDao;
import com.qihoo360.wenda.model.AskCloselyData;
import com.qihoo360.wenda.model.AskCloselyResponse;
import com.qihoo360.wenda.response.ResponseDispatcher;
import com.qihoo360.wenda.response.ResponseListener;

/** ask/append: the pending follow-up sent with this key gets its append_id. */
public class AskCloselyHandler extends ResponseDispatcher<AskCloselyResponse> {
	public AskCloselyHandler(Context context, ResponseListener listener) {
		super(context, listener, AskCloselyResponse.class);
	}

	@Override
	protected int check(AskCloselyResponse response) {
		return response.getData() == null ? ERR_BAD_DATA : 0;
	}

	@Override
	protected void save(AskCloselyResponse response) {
		AskCloselyData data = response.getData();
		// Reads data without a null test, so it depends on check having already rejected null
		// data. The key identifies which local row receives the append_id.
		new ChatDao(context).updateChatAppendId(data.getAppend_id(), data.getAsk_id(),
				data.getAns_id(), data.getKey(), userId());
	}
}
