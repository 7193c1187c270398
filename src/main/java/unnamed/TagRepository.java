package unnamed;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.melriria.game.data.model.UserTag;

/**
 * The user's clubs (golf bag) as the setup screens need them: the clubs that fit one kind of tag
 * (Pro, KZN, Live 2), loaded from the server club by club and handed on as one list.
 */
public final class TagRepository {

    private TagRepository() {
    }

    /** One emission, the list of the user's clubs for tags of this type; loaded off the UI thread. */
    public static Observable<List<Clock>> loadTags(final UserTag.TagType type, final String logTag) {
        Logger4.debug(logTag, "loadTags() type = " + type);
        return ObjectFactory2.create()
                .loadUserClubs(UserSession.getUserId(), type, false)
                .toList()
                .toObservable()
                .subscribeOn(Schedulers.io());
    }

    /** The same list for the Live 2 setup screens' equipment list. */
    public static Observable<List<Clock>> provideClubs(final UserTag.TagType type, final String logTag) {
        return loadTags(type, logTag);
    }
}
