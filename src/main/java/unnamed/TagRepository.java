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
        return ProductFactory.create()
                .loadUserClubs(UserSession.getUserId(), type, false)
                .toList()
                .toObservable()
                .subscribeOn(Schedulers.io());
    }

    /** The same list for the Live 2 setup screens' equipment list. */
    public static Observable<List<Clock>> provideClubs(final UserTag.TagType type, final String logTag) {
        return loadTags(type, logTag);
    }

    /**
     * Removes the user's tag pairings of this type on the server (each club's tag association, as
     * the device settings do on unpairing): emits each removed club, completes when all are gone;
     * runs off the UI thread.
     */
    public static Observable<Clock> deleteTags(final long userId, final UserTag.TagType type, final String logTag) {
        return ProductFactory.create()
                .loadUserClubs(userId, type, false)
                .filter(club -> club.serialTag != null && club.clubUserTagUserEquipment != null)
                .map(club -> {
                    Logger4.debug(logTag, "deleteTags() club tag association " + club.clubUserTagUserEquipment.getId());
                    ServerApi.removeProTagAssociation(club.clubUserTagUserEquipment.getId(), logTag);
                    return club;
                })
                .subscribeOn(Schedulers.io());
    }
}
