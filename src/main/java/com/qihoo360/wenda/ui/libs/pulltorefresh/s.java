package com.qihoo360.wenda.ui.libs.pulltorefresh;

/**
 * Short name callers use for {@link OnRefreshListener}: a() pull down, b() pull up.
 */
public interface s<V> extends OnRefreshListener<V> {
}
