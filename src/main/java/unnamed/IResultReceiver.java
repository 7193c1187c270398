/*
 * Binder interface for delivering a result code and an optional Bundle across processes. Stub is
 * the receiving side: it unpacks transaction code 1 and calls onResult. asInterface returns the
 * local object in the same process, or otherwise a Proxy2 that sends one-way transactions to a
 * remote binder. Both sides encode the Bundle with ParcelUtils as an int presence flag followed by
 * the bundle, so the write order in Proxy2 must match the read order in onTransact.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    public static final String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

    public void onResult(int resultCode, Bundle resultData) throws RemoteException;

    public static abstract class Stub extends Binder implements IResultReceiver {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so
            // same-process callers skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IResultReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A null result means the binder lives in another process or does not implement this
            // interface locally, so calls go through a proxy instead.
            if (iInterface != null && iInterface instanceof IResultReceiver) {
                return (IResultReceiver) iInterface;
            }

            return new Proxy2(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // A parcel whose interface token differs from DESCRIPTOR is rejected with a
                // SecurityException; this check covers every user call code, not only 1.
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case 1:
                    // Reads the int before the Bundle, matching the order in which Proxy2 writes
                    // them; no reply is written.
                    onResult(data.readInt(),
                            (Bundle) ParcelUtils.readParcelable(data, Bundle.CREATOR));
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy2 implements IResultReceiver {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onResult(int resultCode, Bundle resultData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    ParcelUtils.writeParcelable(data, resultData, 0);
                    // With FLAG_ONEWAY the call returns without waiting for the receiver and gets
                    // no reply, hence the null reply parcel; finally recycles the parcel even if
                    // transact throws.
                    remote.transact(1, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }

    public static abstract class ParcelUtils {

        public static Object readParcelable(Parcel in, Parcelable.Creator c) {
            return readNullableParcelable(in, c);
        }

        public static Object readNullableParcelable(Parcel in, Parcelable.Creator c) {
            // The leading int is the presence flag written by writeNullableParcelable: 0 yields
            // null, and any other value reads the object with the given creator.
            return in.readInt() != 0 ? c.createFromParcel(in) : null;
        }

        public static void writeParcelable(Parcel out, Parcelable p, int parcelableFlags) {
            writeNullableParcelable(out, p, parcelableFlags);
        }

        public static void writeNullableParcelable(Parcel parcel, Parcelable parcelable,
                                                   int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
