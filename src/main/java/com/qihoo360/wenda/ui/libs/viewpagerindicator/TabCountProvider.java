/*
 * Reports how many tabs there are, through a single count method.
 */
package com.qihoo360.wenda.ui.libs.viewpagerindicator;

public interface TabCountProvider {
    int getCount();
}
