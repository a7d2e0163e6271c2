/*
 * Fixed set of key strings for push-notification screen arguments; getValue returns each
 * constant's string. key__ask_id maps to ask_id.
 */
package com.qihoo360.wenda.ui.utils;

/**
 * QuestionListFragment 通知界面 Activity传递所使用到的key
 */
public enum PushKey {
    key_qid("qid"),
    key__ask_id("ask_id"),
    key_only_answer("only_answer"),
    key_flag("flag"),
    key_offset("offset"),
    key_len("len");

    private String key = "";

    PushKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return key;
    }
}
