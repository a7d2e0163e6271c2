/*
 * Caches one history row's text view and add icon.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class SearchHistoryHolder {
    TextView contentText;
    ImageView addIcon;
}
