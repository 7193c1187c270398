/*
 * Stand-in for Huawei's install referrer listener (com.huawei.hms.ads.installreferrer): told how
 * a connection to the referrer service went.
 */
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
