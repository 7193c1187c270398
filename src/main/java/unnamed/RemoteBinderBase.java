package unnamed;

import android.os.Binder;
import android.os.IInterface;

/**
 * Base for binder objects that also act as their own interface.
 */
public abstract class RemoteBinderBase extends Binder implements IInterface {
}
