/*
 * Caches the four child views of one status row.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class QuestionViewHolder {
    ImageView statusIcon;
    TextView statusText;
    TextView titleText;
    TextView timeText;
}
