/*
 * Turns a conversation reply into ChatInfo pairs and stores them for the current user. Each chat
 * is matched to its author by comparing its qid with every entry of user_info. Question records
 * get ans_id "0" before storing. save reads the list without a null test, so check must have
 * passed first.
 */
package com.qihoo360.wenda.handler;

import android.content.Context;

import com.qihoo360.wenda.dao.ChatDao;
import com.qihoo360.wenda.model.Chat;
import com.qihoo360.wenda.model.ChatInfo;
import com.qihoo360.wenda.model.ChatRecordResponse;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.response.ResponseDispatcher;
import com.qihoo360.wenda.response.ResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * ask/getchatdetails: each chat goes to ChatDao with its author from user_info. The question record takes
 * the key of the row the conversation keeps for it (ans_id 0), so it is kept once.
 */
public class ChatRecordHandler extends ResponseDispatcher<ChatRecordResponse> {
	public ChatRecordHandler(Context context, ResponseListener listener) {
		super(context, listener, ChatRecordResponse.class);
	}

	@Override
	protected int check(ChatRecordResponse response) {
		return response.getData() == null || response.getData().getList() == null ? ERR_BAD_DATA : 0;
	}

	@Override
	protected void save(ChatRecordResponse response) {
		List<ChatInfo> infos = new ArrayList<ChatInfo>();
		for (Chat chat : response.getData().getList()) {
			// ans_id "0" makes the question record match the row the conversation keeps for the
			// question.
			if (chat.getRecord_type() == Chat.IT_IS_QUESTION) {
				chat.setAns_id("0");
			}
			ChatInfo info = new ChatInfo();
			info.setChat(chat);
			// Without user_info the info is stored with no user.
			if (response.getData().getUser_info() != null) {
				for (UserInfo user : response.getData().getUser_info()) {
					// Compares qids as strings with no break, so if two entries share a qid the
					// last one wins. E.g. a chat with qid "5" and users "5" and "7" gets user "5".
					if (user != null && user.getQid() != null && user.getQid().equals(chat.getQid())) {
						info.setUser(user);
					}
				}
			}
			infos.add(info);
		}
		// All infos are stored in one call, owned by the logged-in user.
		new ChatDao(context).synchChatInfo(infos, userId());
	}
}
