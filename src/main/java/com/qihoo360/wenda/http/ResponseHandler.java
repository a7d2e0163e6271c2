/*
 * Handles the conversation-list reply. check rejects a reply without data or list, so save can
 * read both without null checks. save hands the list to ChatDao under the logged-in user's id. On
 * flag 0 it replaces the stored conversations, and on any other flag it merges the page. A
 * non-null context is needed so that appGlobal, and with it userId, exist.
 */
package com.qihoo360.wenda.http;

import android.content.Context;

import com.qihoo360.wenda.dao.ChatDao;
import com.qihoo360.wenda.model.MyConversationListResponse;
import com.qihoo360.wenda.response.ResponseDispatcher;
import com.qihoo360.wenda.response.ResponseListener;

/** user/chatlist: the user's conversations; a first page (flag 0) replaces the stored ones. */
public class ResponseHandler extends ResponseDispatcher<MyConversationListResponse> {
	public ResponseHandler(Context context, ResponseListener listener) {
		super(context, listener, MyConversationListResponse.class);
	}

	@Override
	protected int check(MyConversationListResponse response) {
		return response.getData() == null || response.getData().getList() == null ? ERR_BAD_DATA : 0;
	}

	@Override
	protected void save(MyConversationListResponse response) {
		ChatDao dao = new ChatDao(context);
		if (response.getData().getFlag() == 0) {
			dao.synchChatInfoDel(response.getData().getList(), userId());
		} else {
			dao.synchChatInfo(response.getData().getList(), userId());
		}
	}
}
