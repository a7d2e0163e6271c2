/*
 * Fixed set of key strings for search arguments; getValue returns each constant's string, e.g.
 * KEY_Q gives q.
 */
package com.qihoo360.wenda.ui.utils;

/**
 * SearchKey Activity传递所使用到的key
 *
 */
public enum SearchKey {
    KEY_Q("q"),
    KEY_PAGE("page"),
    KEY_SIZE("size"),
    KEY_NEED_USERCNT_ONLINE("need_usercnt_online");

    private String key = "";

    SearchKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return key;
    }
}
