/*
 * Pairs a ChatInfo with the layout code ChatLayoutBuilder.getLayout gives it, ranging from -1 to
 * 3.
 */
package com.qihoo360.wenda.model;

public class ChatWithLayout {
	private ChatInfo chatInfo;
	private int layout;

	public ChatInfo getChatInfo() {
		return chatInfo;
	}

	public int getLayout() {
		return layout;
	}

	public void setChatInfo(ChatInfo chatInfo) {
		this.chatInfo = chatInfo;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

}
