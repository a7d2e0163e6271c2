/*
 * Exposes the Mode constants as interface fields, so RefreshMode.BOTH and Mode.BOTH are the same
 * object and compare equal with ==.
 */
package com.qihoo360.wenda.ui.libs.pulltorefresh;

/**
 * Another name callers use for {@link Mode}; its constants are the Mode values.
 */
public interface RefreshMode {
    Mode BOTH = Mode.BOTH;
    Mode PULL_FROM_START = Mode.PULL_FROM_START;
    Mode PULL_FROM_END = Mode.PULL_FROM_END;
    Mode DISABLED = Mode.DISABLED;
}
