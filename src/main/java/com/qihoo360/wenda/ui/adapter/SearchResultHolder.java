/*
 * Caches one result row's four text views for reuse.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.TextView;

final class SearchResultHolder {
    TextView questionText;
    TextView answerText;
    TextView dateText;
    TextView agreeText;
}
