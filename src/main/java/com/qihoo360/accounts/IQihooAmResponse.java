/*
 * Binder glue for the account service's reply channel. The Stub receives code 1 as onResult with
 * an optional Bundle and code 2 as onError with type, code and message, in that read order.
 * asInterface hands back the local object when the binder lives in this process and otherwise
 * wraps it in a proxy.
 */
package com.qihoo360.accounts;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Reply channel of the account service, as its AIDL would generate it (proxy: IQihooAmResponse$Stub$Proxy). */
public interface IQihooAmResponse extends IInterface {

    void onResult(Bundle result) throws RemoteException;

    void onError(int errorType, int errorCode, String errorMessage) throws RemoteException;

    abstract class Stub extends Binder implements IQihooAmResponse {
        private static final String DESCRIPTOR = "com.qihoo360.accounts.IQihooAmResponse";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IQihooAmResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IQihooAmResponse) {
                return (IQihooAmResponse) local;
            }
            return new IQihooAmResponse$Stub$Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only codes 1 and 2 belong to this interface; any other code goes to Binder's default
            // handling.
            if (code != 1 && code != 2) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == 1) {
                // An int flag comes first: 0 means a null Bundle, and otherwise the Bundle parcel
                // follows.
                onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            } else {
                // Java evaluates arguments left to right, so the sender must write errorType,
                // errorCode and errorMessage in that order.
                onError(data.readInt(), data.readInt(), data.readString());
            }
            return true;
        }
    }
}
