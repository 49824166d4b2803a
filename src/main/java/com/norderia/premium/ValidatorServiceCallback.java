package com.norderia.premium;

import android.os.IBinder;

/**
 * A Binder interface with one call, processCompleted, split into two sides. Stub receives
 * transactions and dispatches them to an implementation. Proxy turns a call into a Parcel and
 * sends it through a remote IBinder. asInterface picks the right side for a given binder. The
 * descriptor and transaction code must match on both ends, because Stub checks the interface token
 * that Proxy writes. The call carries no arguments and returns nothing, so it only signals
 * completion.
 */
public interface ValidatorServiceCallback extends android.os.IInterface {
    public void processCompleted() throws android.os.RemoteException;
    public static abstract class Stub extends android.os.Binder
            implements ValidatorServiceCallback {

        private static final java.lang.String DESCRIPTOR = "com.norderia.premium.ValidatorServiceCallback";

        static final int TRANSACTION_processCompleted = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface can find it when the
            // binder is used in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ValidatorServiceCallback asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a Proxy around nothing.
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // If the binder lives in this process, the Stub itself is returned and calls run
            // directly without any parceling. Otherwise the binder is wrapped in a Proxy.
            if (((iin != null) && (iin instanceof ValidatorServiceCallback))) {
                return ((ValidatorServiceCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_processCompleted: {
                    // enforceInterface throws a SecurityException if the caller's token is not
                    // this DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    this.processCompleted();
                    // Writes the "no exception" header that the Proxy's readException expects to
                    // find.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes that are not handled here fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ValidatorServiceCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void processCompleted() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call, which returns only after the other side
                    // has replied.
                    mRemote.transact(Stub.TRANSACTION_processCompleted, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // The pooled parcels are recycled in finally, so they are returned even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

    }
}
