/*
 * Stand-in for Huawei's install referrer client (com.huawei.hms.ads.installreferrer), whose
 * service (the Huawei App Gallery) is not on this device: a connection always reports that the
 * feature is not supported.
 */
package com.huawei.hms.ads.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
    /** The response code for a feature that the device doesn't support. */
    public static final int FEATURE_NOT_SUPPORTED = 2;

    private final Context context;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(FEATURE_NOT_SUPPORTED);
    }

    /** Ends the connection; the stand-in holds none. */
    public void endConnection() {
    }

    /** Builds a client for a context. */
    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }
}
