/*
 * Caches the single mark view of a system message row.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.TextView;

final class SystemMessageHolder {
    TextView markText;
}
