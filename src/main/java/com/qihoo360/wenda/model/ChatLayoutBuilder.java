/*
 * Wraps chat records with a layout code that picks one of four row types. build stores the
 * ChatInfo and the code from getLayout, which compares the sender qid with the current user's qid
 * from AppGlobal and checks whether record_type is 3.
 */
package com.qihoo360.wenda.model;

import android.content.Context;

import com.qihoo360.wenda.app.AppGlobal;

import java.util.ArrayList;
import java.util.List;

public class ChatLayoutBuilder {

	private AppGlobal mAppGlobal;
	private Context context;

	public ChatLayoutBuilder(Context context) {
		this.context = context;
		mAppGlobal = AppGlobal.getInstance(this.context);
	}

	public ChatWithLayout build(ChatInfo chatInfo) {
		ChatWithLayout chatWithLayout = new ChatWithLayout();
		chatWithLayout.setChatInfo(chatInfo);
		chatWithLayout.setLayout(getLayout(chatInfo));
		return chatWithLayout;
	}

	/**
	 * Null input returns null, not an empty list; an empty list returns an empty list.
	 */
	public List<ChatWithLayout> build(List<ChatInfo> data) {
		if (data != null) {
			List<ChatWithLayout> list = new ArrayList<ChatWithLayout>();
			for (ChatInfo chatInfo : data) {
				list.add(build(chatInfo));
			}
			return list;
		}
		return null;
	}
	
	/**
	 * 0：自己的普通消息，1：对方的普通消息，2：自己的record_type为3的消息，3：对方的record_type为3的消息，-1：无效
	 */
	public int getLayout(ChatInfo chatInfo) {
		int result = -1;
		if (chatInfo != null) {
			Chat chat = chatInfo.getChat();
			if (chat != null) {
				// Sender qid is converted to int so it can be compared with the int qid from
				// AppGlobal.
				int qid = com.qihoo360.wenda.db.DBHelper.toInt(chat.getQid());
				boolean isRobot = (chat.getRecord_type() == 3);

				int my_qid = mAppGlobal.getQid();
				if (qid == my_qid && !isRobot) {
					result = 0;
				} else if (qid != my_qid && !isRobot) {
					result = 1;
				} else if (qid == my_qid && isRobot) {
					result = 2;
				} else if (qid != my_qid && isRobot) {
					// The four branches cover every combination, so -1 remains only when chatInfo
					// or its chat is null.
					result = 3;
				}
			}
		}
		return result;
	}
}
