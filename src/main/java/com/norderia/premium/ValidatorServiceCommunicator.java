package com.norderia.premium;

import android.os.IBinder;
import android.os.Parcelable;

import com.norderia.premium.verifier.model.VerificationResponse;

/**
 * A Binder interface to a validation service. A client passes a callback to startValidation and
 * reads a ValidationResult and a VerificationResponse through two more calls. Because
 * processCompleted carries no data, the outcome has to be fetched with getResult and getResponse.
 * The Stub and Proxy work as in ValidatorServiceCallback. A return value that may be null travels
 * as an int marker (1 if present, 0 if null) followed by the object's fields, so the Proxy reads
 * the marker before calling CREATOR.
 */
public interface ValidatorServiceCommunicator extends android.os.IInterface {
    public void startValidation(ValidatorServiceCallback callback) throws android.os.RemoteException;
    public ValidationResult getResult() throws android.os.RemoteException;
    public VerificationResponse getResponse() throws android.os.RemoteException;
    public static abstract class Stub extends android.os.Binder
            implements ValidatorServiceCommunicator {

        private static final java.lang.String DESCRIPTOR = "com.norderia.premium.ValidatorServiceCommunicator";

        /**
         * FIRST_CALL_TRANSACTION is 1, so the three calls use codes 1, 2 and 3. Both ends must
         * agree on these numbers.
         */
        static final int TRANSACTION_startValidation = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getResult = 2;
        static final int TRANSACTION_getResponse = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ValidatorServiceCommunicator asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // If the service is in the same process, the Stub is used directly. Otherwise the
            // binder is wrapped in a Proxy.
            if (((iin != null) && (iin instanceof ValidatorServiceCommunicator))) {
                return ((ValidatorServiceCommunicator) iin);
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
                case TRANSACTION_startValidation: {
                    // Rejects callers whose interface token does not match, by throwing a
                    // SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    ValidatorServiceCallback callback;
                    // If the caller sent a null binder, asInterface returns null, so
                    // startValidation receives null. A binder from another process comes back as a
                    // Proxy, so the implementation can call processCompleted across processes.
                    callback = ValidatorServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.startValidation(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getResult: {
                    data.enforceInterface(DESCRIPTOR);
                    ValidationResult result;
                    result = this.getResult();
                    // The exception header must come before the payload, because the Proxy reads
                    // it first.
                    reply.writeNoException();
                    if ((result != null)) {
                        reply.writeInt(1);
                        // The flag marks the object as a return value.
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    VerificationResponse result;
                    result = this.getResponse();
                    reply.writeNoException();
                    // Uses the same marker scheme as getResult, so a null response arrives on the
                    // client as null.
                    if ((result != null)) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ValidatorServiceCommunicator {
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
            public void startValidation(ValidatorServiceCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    _data.writeStrongBinder((((callback != null)) ? ((callback).asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_startValidation, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ValidationResult getResult() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                ValidationResult _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getResult, _data, _reply, 0);
                    // Rethrows any exception that the service recorded in the reply, before the
                    // result is read.
                    _reply.readException();
                    // Reads the presence marker written by the Stub, and only then rebuilds the
                    // object from the fields that follow.
                    if ((0 != _reply.readInt())) {
                        _result = ValidationResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // The parcels are recycled in finally. _result was already read out of _reply,
                    // so recycling does not affect it.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public VerificationResponse getResponse() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                VerificationResponse _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getResponse, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        // VerificationResponse.CREATOR must read exactly what its writeToParcel
                        // wrote on the service side.
                        _result = VerificationResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }
}
