/*
 * Pairs a chat record with its user info; the accessors are named getChat and getUser rather than
 * after the fields.
 */
package com.qihoo360.wenda.model;

public class ChatInfo {
	private Chat chat_index;
	private UserInfo user_info;

	public Chat getChat() {
		return chat_index;
	}

	public UserInfo getUser() {
		return user_info;
	}

	public void setChat(Chat chat) {
		this.chat_index = chat;
	}

	public void setUser(UserInfo user) {
		this.user_info = user;
	}

}
