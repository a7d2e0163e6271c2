/*
 * Gson-filled holder with no setters. Its field names match the reply's keys, and the best
 * answer's id is kept as text.
 */
package com.qihoo360.wenda.model;

import java.util.List;

/**
 * One conversation: its records, the asker and the answerer, the question status (20 closed) and
 * the best answer's id.
 */
public class ChatRecordData {
	private List<Chat> list;
	private List<UserInfo> user_info;
	private int status;
	private String best_ans_id;

	public List<Chat> getList() {
		return list;
	}

	public List<UserInfo> getUser_info() {
		return user_info;
	}

	public int getStatus() {
		return status;
	}

	public String getBest_ans_id() {
		return best_ans_id;
	}
}
