/*
 * Gson-filled push message head; only type is interpreted, through GetMsgType.
 */
package com.qihoo360.wenda.response;

/**
 * Head of a pushed message: its id, format version and type.
 */
public class MsgResponse {
	public enum WendaMsgTypes {
		MSG_TYPE_UNKNOWN, MSG_TYPE_ASK
	}

	private String id;
	private String ver;
	private String type;

	public String getId() {
		return id;
	}

	public String getVer() {
		return ver;
	}

	/** "ask" marks a message about a question and its answers. */
	public WendaMsgTypes GetMsgType() {
		// The match is exact and case-sensitive; null or any other type gives MSG_TYPE_UNKNOWN.
		return "ask".equals(type) ? WendaMsgTypes.MSG_TYPE_ASK : WendaMsgTypes.MSG_TYPE_UNKNOWN;
	}
}
