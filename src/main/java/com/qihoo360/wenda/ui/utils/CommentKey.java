/*
 * Fixed set of key strings for comment-screen arguments; each constant's constructor string is
 * returned by getValue.
 */
package com.qihoo360.wenda.ui.utils;

/**
 * Comment Activity传递所使用到的key
 *
 */
public enum CommentKey {
    KEY_QID("qid"),
    KEY_CID("cid"),
    KEY_FLAG("flag"),
    KEY_OFFSET("offset"),
    KEY_LEN("len");

    private String key = "";

    CommentKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return key;
    }
}
