package unnamed;

import java.io.Serializable;

/** How MedallionConnectAction hands the medallion to MedallionConnectionKeeper: kept connected for good, or not. */
public class ConnectOptions implements Serializable {

    static final long serialVersionUID = 100L;

    public final boolean permanent;

    public ConnectOptions(boolean permanent) {
        this.permanent = permanent;
    }
}
