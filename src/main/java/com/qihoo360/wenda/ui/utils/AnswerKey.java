/*
 * Fixed set of key strings for answer-screen arguments; getValue returns the string given to each
 * constant. KEY_ANSWER_CUT maps to answer_cnt.
 */
package com.qihoo360.wenda.ui.utils;

/**
 * 回答Activity传递所使用到的key
 *
 * 其后边的value,规定是通用的
 *
 */
public enum AnswerKey {
    KEY_STATUS("status"),
    KEY_CID("cid"),
    KEY_ANSWER_CUT("answer_cnt"),
    KEY_FLAG("flag"),
    KEY_OFFSET("offset"),
    KEY_LEN("len");

    private String key = "";

    AnswerKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return key;
    }
}
