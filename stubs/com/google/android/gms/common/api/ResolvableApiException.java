// Stand-in for Google Play services (play-services-base): an ApiException that the user could
// resolve in a system dialog. Without the Play services app there is no dialog to start.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public class ResolvableApiException extends ApiException {

    public ResolvableApiException(Status status) {
        super(status);
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution without Google Play services");
    }
}
