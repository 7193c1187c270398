/*
 * Binder client proxy for the service named by DESCRIPTOR. Callers write their arguments into the
 * token-stamped parcel from createInterfaceParcel, then pass it to transact, which sends it as
 * transaction code 1 and returns the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InstallReferrerServiceProxy implements IInterface {
    public final IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public InstallReferrerServiceProxy(IBinder remote) {
        this.remote = remote;
        this.DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    }

    public final String DESCRIPTOR;

    public final Parcel createInterfaceParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(DESCRIPTOR);
        return parcel;
    }

    public final Parcel transact(Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();

        try {
            // Flags 0 make a blocking call; readException rethrows any exception the remote side
            // wrote into the reply.
            asBinder().transact(1, parcel, obtain, 0);
            obtain.readException();
        } catch (RuntimeException ex) {
            obtain.recycle();
            throw ex;
        } finally {
            // The request parcel is always recycled here; the caller must recycle the returned
            // reply.
            parcel.recycle();
        }

        return obtain;
    }
}
