/*
 * Caches the status icon, status label, title and time views of one row.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class MyQuestionAnswerHolder {
    ImageView statusIcon;
    TextView statusText;
    TextView titleText;
    TextView timeText;
}
