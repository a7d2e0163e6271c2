/*
 * Keeps the HomeFragment given at construction and offers nothing else.
 */
package com.qihoo360.wenda.ui.fragments;

final class HomeFragmentHolder {
    private HomeFragment fragment;

    HomeFragmentHolder(HomeFragment fragment) {
        this.fragment = fragment;
    }
}
