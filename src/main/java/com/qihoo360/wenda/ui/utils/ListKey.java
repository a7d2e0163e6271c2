/*
 * Fixed set of key strings for question-list arguments; getValue returns each constant's string.
 */
package com.qihoo360.wenda.ui.utils;

/**
 * QuestionList Activity传递所使用到的key
 *
 */
public enum ListKey {
    KEY_QID("qid"),
    KEY_FLAG("flag"),
    KEY_OFFSET("offset"),
    KEY_LEN("len");

    private String key = "";

    ListKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return key;
    }
}
