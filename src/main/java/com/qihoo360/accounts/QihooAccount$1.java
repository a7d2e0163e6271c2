/*
 * Parcelable creator that rebuilds a QihooAccount through its Parcel constructor and allocates
 * typed arrays.
 */
package com.qihoo360.accounts;

import android.os.Parcel;
import android.os.Parcelable;

final class QihooAccount$1 implements Parcelable.Creator<QihooAccount> {
	public final QihooAccount createFromParcel(Parcel parcel) {
		return new QihooAccount(parcel);
	}

	public final QihooAccount[] newArray(int size) {
		return new QihooAccount[size];
	}
}
