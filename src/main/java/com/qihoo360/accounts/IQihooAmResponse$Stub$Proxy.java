/*
 * Client-side Binder proxy that delivers account results and errors to a remote IQihooAmResponse.
 * Each call writes the interface token and its arguments into a pooled Parcel and issues a one-way
 * transaction, so no reply is read and the caller does not wait for the remote side.
 */
package com.qihoo360.accounts;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IQihooAmResponse$Stub$Proxy implements IQihooAmResponse {
	private IBinder mRemote;

	IQihooAmResponse$Stub$Proxy(IBinder remote) {
		this.mRemote = remote;
	}

	public IBinder asBinder() {
		return this.mRemote;
	}

	public String getInterfaceDescriptor() {
		return "com.qihoo360.accounts.IQihooAmResponse";
	}

	public void onResult(Bundle bundle) throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.qihoo360.accounts.IQihooAmResponse");
			// A leading 1 or 0 tells the receiver whether a Bundle follows, which lets a null
			// bundle be sent.
			if (bundle != null) {
				data.writeInt(1);
				bundle.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// Transaction code 1 selects onResult, and flag 1 is FLAG_ONEWAY, which is why the
			// reply Parcel is null.
			this.mRemote.transact(1, data, null, 1);
		} finally {
			// Recycling in finally returns the Parcel to the pool even when transact throws.
			data.recycle();
		}
	}

	public void onError(int errorType, int errorCode, String errorMessage)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.qihoo360.accounts.IQihooAmResponse");
			// The receiver must read the two ints and the string in this same order.
			data.writeInt(errorType);
			data.writeInt(errorCode);
			data.writeString(errorMessage);
			this.mRemote.transact(2, data, null, 1);
		} finally {
			data.recycle();
		}
	}
}
