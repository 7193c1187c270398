// Stand-in for Google Play services' AbstractSafeParcelable (the client library needs the Play
// services app, which is not here): the common base of the map option classes.
package com.google.android.gms.common.internal.safeparcel;

public abstract class AbstractSafeParcelable {
}
