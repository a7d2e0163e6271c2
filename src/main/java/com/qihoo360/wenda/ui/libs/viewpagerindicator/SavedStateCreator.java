/*
 * Rebuilds PagerSlidingTabStrip.SavedState objects from a Parcel and allocates typed arrays of
 * them for the Parcelable.Creator contract; the byte passed on is always 0.
 */
package com.qihoo360.wenda.ui.libs.viewpagerindicator;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel in) {
        return new PagerSlidingTabStrip.SavedState(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new PagerSlidingTabStrip.SavedState[size];
    }
}
