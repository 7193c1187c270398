/*
 * Chooses between two code paths by comparing the device SDK level with a fixed API threshold.
 * select forwards to a single shared SdkVersionHelper. pick returns below() when
 * Build.VERSION.SDK_INT is under the level's code and atOrAbove() otherwise, and runIfBelow runs a
 * Runnable only under that level.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.os.Build;

public abstract class SdkVersionGate {
    public static final SdkVersionHelper helper;

    static {
        helper = new SdkVersionHelper(null);
    }

    public static final Object select(ApiLevel levelCheck, VersionBranch level) {
        return helper.pick(levelCheck, level);
    }

    public enum ApiLevel {
        V23(23),
        V29(29),
        V30(30),
        V31(31);

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static final ApiLevel[] all() {
            return new ApiLevel[]{V23, V29, V30, V31};
        }

        private final int versionCode;

        ApiLevel(int versionCode) {
            this.versionCode = versionCode;
        }

        public final int getCode() {
            return versionCode;
        }
    }

    public static final class SdkVersionHelper {
        public SdkVersionHelper() {
        }

        public final void runIfBelow(ApiLevel code, Runnable runnable) {
            Preconditions4.checkParameter(code, "code");
            Preconditions4.checkParameter(runnable, "runnable");
            // For example, with V30 on a device at SDK 29 the runnable runs, and at SDK 30 it does
            // not.
            if (Build.VERSION.SDK_INT < code.getCode()) {
                runnable.run();
            }
        }

        public final Object pick(ApiLevel code, VersionBranch listener) {
            Preconditions4.checkParameter(code, "code");
            Preconditions4.checkParameter(listener, "listener");
            // The threshold itself counts as at-or-above. With V29, SDK 28 calls below() and SDK
            // 29 calls atOrAbove(). Only the chosen branch is invoked.
            return Build.VERSION.SDK_INT < code.getCode() ? listener.below() : listener.atOrAbove();
        }

        /**
         * The marker is ignored, and construction goes to the no-argument constructor.
         */
        public SdkVersionHelper(DefaultConstructorMarker marker) {
            this();
        }
    }

    public interface VersionBranch {
        Object atOrAbove();

        Object below();
    }
}
