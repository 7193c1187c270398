/*
 * Declares a binder interface that fetches the install referrer as a Bundle. Its Stub's
 * asInterface returns a same-process implementation when one exists, and otherwise a Proxy2 that
 * marshals the call across the binder.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface
{
    abstract class Stub extends RemoteBinderBase implements InstallReferrerService
    {
        public static InstallReferrerService asInterface(IBinder binder)
        {
            if (binder == null)
            {
                return null;
            }
            // A local object is used only when it is registered under this descriptor and also
            // implements the interface.
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if (queryLocalInterface instanceof InstallReferrerService)
            {
                return (InstallReferrerService) queryLocalInterface;
            }
            return new Proxy2(binder);
        }

        public static class Proxy2 extends InstallReferrerServiceProxy implements InstallReferrerService
        {
            public Proxy2(IBinder binder)
            {
                super(binder);
            }

            @Override
            public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException
            {
                Parcel data = createInterfaceParcel();
                // The reply is read as a Bundle through its CREATOR before the reply parcel is
                // recycled, so the result must be taken first.
                ParcelHelper.writeParcelable(data, bundle);
                Parcel reply = transact(data);
                Bundle result = (Bundle) ParcelHelper.readParcelable(reply, Bundle.CREATOR);
                reply.recycle();
                return result;
            }
        }
    }

    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;
}
