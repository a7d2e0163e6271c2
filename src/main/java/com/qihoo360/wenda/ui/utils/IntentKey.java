/*
 * Single-constant enum holding a key string; the int type argument is accepted but not kept.
 */
package com.qihoo360.wenda.ui.utils;

/**
 * Intent传递所使用到的key
 *
 * 其后边的value,规定是通用的
 *
 *
 *
 */
public enum IntentKey {
    KEY_KEY(0, "key");

    private String key = "";

    IntentKey(int type, String key) {
        this.key = key;
    }

    public final String getValue() {
        return key;
    }
}
