/*
 * Stand-in for io.branch.referral.BranchApp of the Branch SDK (deep links), which no registry
 * serves. The real class is an Application that starts the Branch session; here it is a plain
 * Application, so the app's own Application subclass runs as on a device without Branch.
 */
package io.branch.referral;

import android.app.Application;

public class BranchApp extends Application {
}
