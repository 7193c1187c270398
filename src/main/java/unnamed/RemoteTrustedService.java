/*
 * Binder interface with a server-side stub: each remote call reaches onTransact as a transaction
 * code, its arguments are read from the data Parcel, the matching abstract method runs, and its
 * result goes to the reply Parcel after writeNoException. Bundles travel as nullable typed
 * objects, an int flag followed by the contents, or 0 for null, through ParcelHelper. Implementers
 * subclass ServiceStub and supply the seven methods, while a client must send the same descriptor
 * token and write arguments in the same order for each code.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public interface RemoteTrustedService extends android.os.IInterface {
	public int getVersion();

	public android.os.Bundle requestWithArgs(android.os.Bundle args);

	public android.os.Bundle transformBundle(android.os.Bundle bundle);

	public void sendBundle(android.os.Bundle bundle);

	public android.os.Bundle fetchStatus();

	public android.os.Bundle getSettings();

	public android.os.Bundle callWithBinder(java.lang.String callback, android.os.Bundle args, android.os.IBinder binder);

	public abstract static class ServiceStub extends android.os.Binder implements RemoteTrustedService {
		/**
		 * Interface token: enforceInterface checks that callers wrote it for codes in the call
		 * range, and an INTERFACE_TRANSACTION query receives it in the reply.
		 */
		private static final java.lang.String DESCRIPTOR = "android.support.customtabs.trusted.ITrustedWebActivityService";

		/**
		 * Wire codes shared with clients, so changing one breaks existing callers; code 6
		 * dispatches to transformBundle, and codes 1 and 8 reach the default branch.
		 */
		static final int TRANSACTION_requestWithArgs = 2;
		static final int TRANSACTION_sendBundle = 3;
		static final int TRANSACTION_getVersion = 4;
		static final int TRANSACTION_fetch = 5;
		static final int Transformation_Alpha = 6;
		static final int TRANSACTION_settings = 7;
		static final int TRANSACTION_callback = 9;

		/**
		 * Construct the stub and attach it to the interface.
		 */
		public ServiceStub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			java.lang.String descriptor = DESCRIPTOR;
			// INTERFACE_TRANSACTION lies outside this range, so it is answered without a token
			// check.
			if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface(descriptor);
			}
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return true;
			}
			case TRANSACTION_getVersion: {
				int _result = this.getVersion();
				reply.writeNoException();
				reply.writeInt(_result);
				break;
			}
			case TRANSACTION_requestWithArgs: {
				android.os.Bundle _arg0;
				// The null flag is read first, so a missing argument reaches the implementation as
				// null.
				_arg0 = ParcelHelper.readTypedObject(data, Bundle.CREATOR);
				android.os.Bundle _result = this.requestWithArgs(_arg0);
				reply.writeNoException();
				// Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, passed on to the result's
				// writeToParcel.
				ParcelHelper.writeTypedObject(reply, _result, 1);
				break;
			}
			case Transformation_Alpha: {
				android.os.Bundle _arg0;
				_arg0 = ParcelHelper.readTypedObject(data, Bundle.CREATOR);
				android.os.Bundle _result = this.transformBundle(_arg0);
				reply.writeNoException();
				ParcelHelper.writeTypedObject(reply, _result, 1);
				break;
			}
			case TRANSACTION_sendBundle: {
				android.os.Bundle _arg0;
				_arg0 = ParcelHelper.readTypedObject(data, Bundle.CREATOR);
				this.sendBundle(_arg0);
				reply.writeNoException();
				break;
			}
			case TRANSACTION_fetch: {
				android.os.Bundle _result = this.fetchStatus();
				reply.writeNoException();
				ParcelHelper.writeTypedObject(reply, _result, 1);
				break;
			}
			case TRANSACTION_settings: {
				android.os.Bundle _result = this.getSettings();
				reply.writeNoException();
				ParcelHelper.writeTypedObject(reply, _result, 1);
				break;
			}
			case TRANSACTION_callback: {
				java.lang.String _arg0;
				// A Parcel is read in sequence, so the client must write the string, the bundle
				// and then the binder in exactly this order.
				_arg0 = data.readString();
				android.os.Bundle _arg1;
				_arg1 = ParcelHelper.readTypedObject(data, Bundle.CREATOR);
				android.os.IBinder _arg2;
				_arg2 = data.readStrongBinder();
				android.os.Bundle _result = this.callWithBinder(_arg0, _arg1, _arg2);
				reply.writeNoException();
				ParcelHelper.writeTypedObject(reply, _result, 1);
				break;
			}
			default: {
				// Unknown codes go to Binder.onTransact, which handles system codes and otherwise
				// returns false.
				return super.onTransact(code, data, reply, flags);
			}
			}
			// Returning true after a handled case tells the binder that the code was consumed and
			// the reply is valid.
			return true;
		}
	}

	abstract class ParcelHelper {
		public static <T> T readNullableParcelable(
				Parcel in, Parcelable.Creator<T> creator) {
			// Any nonzero flag counts as present; e.g. flag 1 followed by Bundle contents is
			// rebuilt through the creator, and flag 0 yields null with nothing more read.
			boolean isNonNull = in.readInt() != 0;

			if (isNonNull) {
				return creator.createFromParcel(in);
			}
			return null;
		}

		public static void writeNullableParcelable(
				Parcel out, Parcelable parcelable, int parcelableFlags) {
			if (parcelable != null) {
				out.writeInt(1);
				parcelable.writeToParcel(out, parcelableFlags);
			} else {
				out.writeInt(0);
			}
		}

		public static <T> T readTypedObject(
				Parcel in, Parcelable.Creator<T> creator) {
			return readNullableParcelable(in, creator);
		}

		public static void writeTypedObject(
				Parcel out, Parcelable parcelable, int parcelableFlags) {
			writeNullableParcelable(out, parcelable, parcelableFlags);
		}
	}
}
