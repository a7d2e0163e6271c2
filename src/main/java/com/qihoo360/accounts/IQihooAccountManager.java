/*
 * Binder glue for the account service: Stub turns incoming transactions back into method calls,
 * and Proxy turns method calls into transactions. Both sides share one argument layout, chosen by
 * transaction code: the interface token, then an optional account (an int flag plus the parcel)
 * for codes 4 to 8, an optional Bundle for ADD, a key for GET_DATA and SET_DATA, a value for
 * SET_DATA, and finally pkg and the response binder. Any change to that order must be made in
 * onTransact and in Proxy.call together, or each side reads the other's fields as the wrong types.
 * Replies start with the no-exception header, followed by a result only for GET, ATTACH, DETACH
 * and GET_DATA.
 */
package com.qihoo360.accounts;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The account service's binder interface, written as its AIDL would generate it. */
public interface IQihooAccountManager extends IInterface {

    void authClient(String pkg, IQihooAmResponse r) throws RemoteException;

    QihooAccount[] getAccounts(String pkg, IQihooAmResponse r) throws RemoteException;

    void addAccount(Bundle options, String pkg, IQihooAmResponse r) throws RemoteException;

    void removeAccount(QihooAccount account, String pkg, IQihooAmResponse r) throws RemoteException;

    boolean attachAccount(QihooAccount account, String pkg, IQihooAmResponse r) throws RemoteException;

    boolean detachAccount(QihooAccount account, String pkg, IQihooAmResponse r) throws RemoteException;

    String getUserData(QihooAccount account, String key, String pkg, IQihooAmResponse r) throws RemoteException;

    void setUserData(QihooAccount account, String key, String value, String pkg, IQihooAmResponse r)
            throws RemoteException;

    /**
     * Service side: the constructor registers this object under DESCRIPTOR, so callers in the same
     * process get it back directly from asInterface.
     */
    abstract class Stub extends Binder implements IQihooAccountManager {
        static final String DESCRIPTOR = "com.qihoo360.accounts.IQihooAccountManager";
        /**
         * Transaction codes in declaration order; onTransact treats 1 to 8 as one range, so a new
         * code must be added past SET_DATA and the range check widened with it.
         */
        static final int AUTH = 1, GET = 2, ADD = 3, REMOVE = 4, ATTACH = 5, DETACH = 6, GET_DATA = 7, SET_DATA = 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process, queryLocalInterface returns the Stub itself and calls skip
         * parceling; otherwise calls go through a Proxy over the binder. A null binder gives null.
         */
        public static IQihooAccountManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IQihooAccountManager ? (IQihooAccountManager) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the presence flag written by Proxy.call: 0 means a null account, and any other
         * value means an account parcel follows.
         */
        private static QihooAccount readAccount(Parcel p) {
            return p.readInt() != 0 ? QihooAccount.CREATOR.createFromParcel(p) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the descriptor query so the platform can check the remote interface type.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 8 go to Binder's default handling, which returns false for codes
            // it does not know.
            if (code < AUTH || code > SET_DATA) {
                return super.onTransact(code, data, reply, flags);
            }
            // A parcel whose token is not this descriptor is rejected before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            // The reads below follow exactly the order Proxy.call writes, each one gated on code.
            // For SET_DATA (8): account flag and account, key, value, pkg, binder. For AUTH (1):
            // only pkg and binder.
            QihooAccount acc = code == AUTH || code == GET || code == ADD ? null : readAccount(data);
            Bundle options = code == ADD && data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            String key = code == GET_DATA || code == SET_DATA ? data.readString() : null;
            String value = code == SET_DATA ? data.readString() : null;
            String pkg = data.readString();
            // When the caller passed no response, the binder is null and asInterface turns it into
            // null.
            IQihooAmResponse r = IQihooAmResponse.Stub.asInterface(data.readStrongBinder());
            Object res = null;
            switch (code) {
                case AUTH: authClient(pkg, r); break;
                case GET: res = getAccounts(pkg, r); break;
                case ADD: addAccount(options, pkg, r); break;
                case REMOVE: removeAccount(acc, pkg, r); break;
                case ATTACH: res = attachAccount(acc, pkg, r); break;
                case DETACH: res = detachAccount(acc, pkg, r); break;
                case GET_DATA: res = getUserData(acc, key, pkg, r); break;
                // Only SET_DATA can reach the default branch, because the range check leaves no
                // other code.
                default: setUserData(acc, key, value, pkg, r); break;
            }
            // An exception thrown by an implementation above skips this header and propagates out
            // of onTransact; Proxy's readException consumes the header before any result is read.
            reply.writeNoException();
            if (code == GET) {
                // writeTypedArray writes a null array as length -1, and createTypedArray reads
                // that back as null.
                reply.writeTypedArray((QihooAccount[]) res, 0);
            } else if (code == ATTACH || code == DETACH) {
                // The autoboxed boolean is sent as 1 or 0, and Proxy reads it back as a test for
                // nonzero.
                reply.writeInt(Boolean.TRUE.equals(res) ? 1 : 0);
            } else if (code == GET_DATA) {
                reply.writeString((String) res);
            }
            return true;
        }

        private static class Proxy implements IQihooAccountManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Writes the arguments in onTransact's order, calls, and returns the reply to read. */
            private Parcel call(int code, QihooAccount acc, Bundle options, String key, String value, String pkg,
                    IQihooAmResponse r) throws RemoteException {
                Parcel data = Parcel.obtain();
                // data is always recycled in finally; reply is returned open, and every caller
                // must recycle it after reading.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Codes 4 to 8 carry an account and codes 1 to 3 do not, which matches the
                    // account read in onTransact.
                    if (code != AUTH && code != GET && code != ADD) {
                        data.writeInt(acc != null ? 1 : 0);
                        if (acc != null) acc.writeToParcel(data, 0);
                    }
                    if (code == ADD) {
                        data.writeInt(options != null ? 1 : 0);
                        if (options != null) options.writeToParcel(data, 0);
                    }
                    if (code == GET_DATA || code == SET_DATA) data.writeString(key);
                    if (code == SET_DATA) data.writeString(value);
                    data.writeString(pkg);
                    // A missing response is sent as a null binder, and the Stub then receives
                    // null.
                    data.writeStrongBinder(r != null ? r.asBinder() : null);
                    // Flag 0 makes this a blocking two-way call; reply is filled when transact
                    // returns.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the remote side reported in place of a result, before
                    // any caller reads from reply.
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            public void authClient(String pkg, IQihooAmResponse r) throws RemoteException {
                // The reply carries only the exception header, so it is recycled unread.
                call(AUTH, null, null, null, null, pkg, r).recycle();
            }

            public QihooAccount[] getAccounts(String pkg, IQihooAmResponse r) throws RemoteException {
                Parcel reply = call(GET, null, null, null, null, pkg, r);
                QihooAccount[] res = reply.createTypedArray(QihooAccount.CREATOR);
                reply.recycle();
                return res;
            }

            public void addAccount(Bundle options, String pkg, IQihooAmResponse r) throws RemoteException {
                call(ADD, null, options, null, null, pkg, r).recycle();
            }

            public void removeAccount(QihooAccount acc, String pkg, IQihooAmResponse r) throws RemoteException {
                call(REMOVE, acc, null, null, null, pkg, r).recycle();
            }

            public boolean attachAccount(QihooAccount acc, String pkg, IQihooAmResponse r) throws RemoteException {
                Parcel reply = call(ATTACH, acc, null, null, null, pkg, r);
                // Reverses the Stub's encoding: any nonzero int means true.
                boolean res = reply.readInt() != 0;
                reply.recycle();
                return res;
            }

            public boolean detachAccount(QihooAccount acc, String pkg, IQihooAmResponse r) throws RemoteException {
                Parcel reply = call(DETACH, acc, null, null, null, pkg, r);
                boolean res = reply.readInt() != 0;
                reply.recycle();
                return res;
            }

            public String getUserData(QihooAccount acc, String key, String pkg, IQihooAmResponse r)
                    throws RemoteException {
                Parcel reply = call(GET_DATA, acc, null, key, null, pkg, r);
                String res = reply.readString();
                reply.recycle();
                return res;
            }

            public void setUserData(QihooAccount acc, String key, String value, String pkg, IQihooAmResponse r)
                    throws RemoteException {
                call(SET_DATA, acc, null, key, value, pkg, r).recycle();
            }
        }
    }
}
