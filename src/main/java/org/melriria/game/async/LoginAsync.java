/*
 * Logs in with two credentials on a background thread and reports the outcome as a LoginResult.
 * When NetworkUtils.isConnected is true, it sends the credentials to the server. If a user is
 * cached afterward, it then fetches and caches that user's stats; a failure there is logged but
 * does not fail the login. When not connected, the result is BAD and no request is made.
 */
package org.melriria.game.async;

import org.melriria.game.data.model.User;
import org.melriria.game.data.model.User_Stats;

import unnamed.CallbackTask;
import unnamed.DataCallback;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Lazy;
import unnamed.LazyKt;
import unnamed.Logger4;
import unnamed.NetworkUtils;
import unnamed.ObjectCache;
import unnamed.Preconditions4;
import unnamed.ServerApi;
import kotlin.text.StringsKt;

public final class LoginAsync extends CallbackTask {
    public static final LoginAsync.LoginCompanion companion = new LoginAsync.LoginCompanion(null);
    /**
     * Computed once, on first read, by LogTagSupplier; both the super call and the constructor's
     * null check read it through the companion.
     */
    public static final Lazy lazyTag = LazyKt.lazy(LogTagSupplier.instance);
    public final String tag;

    public LoginAsync(String tag, DataCallback listener) {
        super(listener, LoginCompanion.resolveTag(companion));
        Preconditions4.checkNotNullParameter(tag, "tag");
        Preconditions4.checkNotNullParameter(listener, "listener");
        Preconditions4.checkNotNullExpressionValue(LoginCompanion.resolveTag(companion), "logTag");
        this.tag = tag;
    }

    public LoginAsync.LoginResult login(String... params) {
        Preconditions4.checkNotNullParameter(params, "params");

        try {
            LoginAsync.LoginResult result;
            if (NetworkUtils.isConnected()) {
                // params[0] and params[1] are the two credentials; fewer than two throws, and the
                // catch below turns that into BAD.
                ServerApi.loginWithCredentials(params[0], params[1], this.tag);
                final User user = ObjectCache.loadUser();

                if (user != null) {
                    try {
                        User_Stats userStats = ServerApi.fetchUserStats(this.tag, user.getId());
                        ObjectCache.saveUserStats(userStats);
                    } catch (Exception cause) {
                        Logger4.logError(this.getTag(), "Handled - doInBackground:" + cause, cause);
                    }
                }

                result = LoginAsync.LoginResult.OK;
            } else {
                result = LoginAsync.LoginResult.BAD;
            }

            return result;
        } catch (Exception cause) {
            Logger4.logWarning(this.getTag(), "Handled - LoginAsync.doInBackground e:" + cause, cause);
            String message = cause.getMessage();

            // Only an exception whose message contains the exact, case-sensitive text "Spoofing
            // enabled" maps to SPOOF; any other failure, including one with a null message, is
            // BAD.
            return message != null && StringsKt.contains(message, "Spoofing enabled", false) ? LoginAsync.LoginResult.SPOOF : LoginAsync.LoginResult.BAD;
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The credentials come as Strings in whatever array type the caller's varargs made.
        return this.login(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public static final class LoginCompanion {
        public LoginCompanion() {
        }

        public LoginCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public static final String resolveTag(LoginAsync.LoginCompanion instance) {
            return instance.getLogTag();
        }

        public final String getLogTag() {
            return (String) LoginAsync.lazyTag.getValue();
        }
    }

    public static enum LoginResult {

        OK,
        BAD,
        SPOOF
    }
}
