package com.qihoo360.wenda.ui.libs.pulltorefresh;

/**
 * Short name callers use for {@link Mode}; its constants are the Mode values.
 */
public interface q extends RefreshMode {
}
