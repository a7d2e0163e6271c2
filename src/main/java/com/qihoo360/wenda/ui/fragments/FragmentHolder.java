/*
 * Keeps a reference to the QuestionFragment passed to its constructor.
 */
package com.qihoo360.wenda.ui.fragments;

final class FragmentHolder {

    FragmentHolder(QuestionFragment fragment) {
        this.fragment = fragment;
    }

    private QuestionFragment fragment;

}
