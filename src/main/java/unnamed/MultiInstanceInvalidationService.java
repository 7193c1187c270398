package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.room.IMultiInstanceInvalidationCallback;

/**
 * A MultiInstanceInvalidationService allows RoomDatabase instances across multiple processes to
 * notify each other of table invalidations.
 */
public interface MultiInstanceInvalidationService extends IInterface {

    /**
     * Registers a new multi-instance invalidation callback.
     *
     * @param callback        The callback to receive invalidation events.
     * @param databaseName The name of the database.
     * @return The client ID assigned for this callback.
     */
    int registerCallback(IMultiInstanceInvalidationCallback callback, String databaseName) throws RemoteException;

    /**
     * Unregisters a multi-instance invalidation callback.
     *
     * @param callback The callback to receive invalidation events.
     * @param clientId The client ID for this callback.
     */
    void unregisterCallback(IMultiInstanceInvalidationCallback callback, int clientId);

    /**
     * Broadcasts table invalidations.
     *
     * @param clientId The id of the client that sent the table invalidation
     * @param tables   The names of updated tables.
     */
    void broadcastInvalidation(int clientId, String[] tables) throws RemoteException;

    /**
     * Local-side implementation of MultiInstanceInvalidationService.
     */
    abstract class Stub extends Binder implements MultiInstanceInvalidationService {

        /**
         * Creates a new Stub object.
         */
        public Stub() {
            // This descriptor must match the one used in asInterface, enforceInterface and the
            // proxy's writeInterfaceToken, or the calls are rejected.
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");
        }

        /**
         * Casts an IBinder to a MultiInstanceInvalidationService interface. If the IBinder is
         * in the same process, the local instance is returned, else a proxy is returned.
         *
         * @param obj The IBinder to cast.
         * @return The MultiInstanceInvalidationService interface.
         */
        public static MultiInstanceInvalidationService asInterface(IBinder obj) {
            if (obj == null) return null;
            // A binder from the same process yields the local object directly, so calls skip
            // parceling.
            IInterface iin = obj.queryLocalInterface("androidx.room.IMultiInstanceInvalidationService");
            if (iin != null && iin instanceof MultiInstanceInvalidationService) {
                return (MultiInstanceInvalidationService) iin;
            }
            return new Proxy2(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only user transaction codes carry an interface token. System codes such as
            // INTERFACE_TRANSACTION do not.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("androidx.room.IMultiInstanceInvalidationService");
                    return true;
                }
                // Codes 1, 2 and 3 are the ones the proxy sends for register, unregister and
                // broadcast. Reads must follow the proxy's write order.
                case 1: {
                    IMultiInstanceInvalidationCallback _arg0;
                    _arg0 = IMultiInstanceInvalidationCallback.Stub.asInterface(data.readStrongBinder());
                    String _arg1;
                    _arg1 = data.readString();
                    int _result = registerCallback(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 2: {
                    IMultiInstanceInvalidationCallback _arg0;
                    _arg0 = IMultiInstanceInvalidationCallback.Stub.asInterface(data.readStrongBinder());
                    int _arg1;
                    _arg1 = data.readInt();
                    unregisterCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    int _arg0;
                    _arg0 = data.readInt();
                    String[] _arg1;
                    _arg1 = data.createStringArray();
                    // There is no writeNoException here because the proxy sends this call one-way
                    // with a null reply parcel.
                    broadcastInvalidation(_arg0, _arg1);
                    return true;
                }
            }
            // Unknown codes fall through to the Binder default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy2 implements MultiInstanceInvalidationService {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int registerCallback(IMultiInstanceInvalidationCallback callback, String databaseName)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    _data.writeStrongInterface(callback);
                    _data.writeString(databaseName);
                    remote.transact(1, _data, _reply, 0);
                    // readException rethrows an exception raised on the remote side before the
                    // result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both parcels are recycled even if transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void unregisterCallback(IMultiInstanceInvalidationCallback callback, int clientId) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void broadcastInvalidation(int clientId, String[] tables)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    _data.writeInt(clientId);
                    _data.writeStringArray(tables);
                    // Flag 1 is IBinder.FLAG_ONEWAY: transact returns without waiting, so no reply
                    // parcel is needed.
                    remote.transact(3, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }

    }

}
