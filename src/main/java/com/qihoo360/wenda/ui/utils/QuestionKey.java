/*
 * Fixed set of key strings for question-screen arguments; getValue returns each constant's string.
 * KEY_QID_ME maps to qid_me.
 */
package com.qihoo360.wenda.ui.utils;

/**
 * 问题Activity传递所使用到的key
 *
 * 其后边的value,规定是通用的
 *
 */
public enum QuestionKey {
    KEY_QID("qid"),
    KEY_QID_ME("qid_me"),
    KEY_CID("cid"),
    KEY_FLAG("flag"),
    KEY_OFFSET("offset"),
    KEY_LEN("len");

    private String key = "";

    QuestionKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return key;
    }
}
