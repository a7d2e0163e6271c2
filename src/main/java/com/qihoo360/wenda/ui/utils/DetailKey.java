/*
 * Fixed set of key strings for detail-screen arguments; getValue returns the string each constant
 * was built with.
 */
package com.qihoo360.wenda.ui.utils;

/**
 * 详情Activity传递所使用到的key
 *
 */
public enum DetailKey {
    KEY_QID("qid"),
    KEY_CID("cid"),
    KEY_FLAG("flag"),
    KEY_OFFSET("offset"),
    KEY_LEN("len");

    private String key = "";

    DetailKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return key;
    }
}
