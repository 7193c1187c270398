package unnamed;

import android.media.session.MediaSession;

public abstract class MediaSessionTokenUtil {

    /**
     * Returns the given object if it is a {@link MediaSession.Token}.
     */
    public static Object checkToken(Object token) {
        // A null token also fails the instanceof check, so it throws too.
        if (!(token instanceof MediaSession.Token)) {
            throw new IllegalArgumentException("token is not a valid MediaSession.Token object");
        }
        return token;
    }
}
