/*
 * Holds a tab title and an icon resource id. Both are set once at construction and only read back
 * through getters.
 */
package com.qihoo360.wenda.ui.libs.viewpagerindicator;

/**
 * 头部tab对象
 *
 */
public final class TabItem {
    private String title;
    private int iconResId;

    public TabItem(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public final String getTitle() {
        return title;
    }

    public final int getIconResId() {
        return iconResId;
    }
}
