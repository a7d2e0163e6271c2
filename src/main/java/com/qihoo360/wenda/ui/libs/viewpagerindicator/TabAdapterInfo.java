/*
 * Lets an adapter supply an icon resource id and a title string for each tab position.
 */
package com.qihoo360.wenda.ui.libs.viewpagerindicator;

public interface TabAdapterInfo {
    int getPageIconResId(int position);
    String getPageTitle2(int position);
}
