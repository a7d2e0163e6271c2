/*
 * Holds the QuestionDetailActivity given to its constructor and nothing more.
 */
package com.qihoo360.wenda.ui.activitys;

final class QuestionDetailHolder {
    private QuestionDetailActivity activity;

    QuestionDetailHolder(QuestionDetailActivity activity) {
        this.activity = activity;
    }
}
