/*
 * Wraps a single list of QuestionInfo, written with setAsk_list1 and read with getAsk_list.
 */
package com.qihoo360.wenda.model;

import java.util.List;

/**
 * 消息中心 = 问题列表对象
 */
public class AskList {
	private List<QuestionInfo> ask_list;
	
	public List<QuestionInfo> getAsk_list() {
		return ask_list;
	}
	
	public void setAsk_list1(List<QuestionInfo> ask_list) {
		this.ask_list = ask_list;
	}
}
