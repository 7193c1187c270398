/*
 * Fetches a user's bag, and optionally per-club performance stats, from the server. It joins the
 * bag's separate tables into one Clock per club and emits the clubs whose tag fits the wanted
 * type. loadUserClubs runs both requests on the io scheduler. parseClubs does the joins in memory.
 * setPerformance copies each club's stats arrays into its usage. A club with no usage record is
 * dropped before any stats are looked at.
 */
package unnamed;

import android.util.LongSparseArray;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import org.melriria.game.data.model.ClubUsageData;
import org.melriria.game.data.model.ClubUsageDataAndPerformance;
import org.melriria.game.data.model.Equipment;
import org.melriria.game.data.model.EquipmentSubtype;
import org.melriria.game.data.model.Manufacturer;
import org.melriria.game.data.model.ModelRange;
import org.melriria.game.data.model.TagLabel;
import org.melriria.game.data.model.UserEquipment;
import org.melriria.game.data.model.UserTag;
import org.melriria.game.data.model.UserTagEquipment;
import org.melriria.game.data.model.object.MultiKeyMap;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.data.model.object.MySparseArray;

/**
 * Loads a user's golf bag from the server, club by club.
 */
public class Product {
    public static final String TAG = AppUtils.getClassName(Product.class);

    /**
     * The user's clubs whose tag fits the given type (clubs without a tag always do), on a
     * background thread. With performance, each club also gets its shot distances and their
     * density curve ("stats_club_performance", keyed by the club's equipment id).
     */
    public Observable<Clock> loadUserClubs(final long userId, final UserTag.TagType type, final boolean withPerformance) {
        return Observable.<Clock>create(emitter -> {
            // A null bag ends the stream with an error, since there is nothing to join.
            JSONObject bag = ServerApi.requestJson(0, ApiUrls.userTagEquipmentUrl(userId), TAG);
            if (bag == null) {
                throw new IllegalStateException("no bag for user " + userId);
            }
            // Fetched only when asked for; parseClubs treats a null here as having no stats.
            JSONObject performance = withPerformance ? ServerApi.requestJson(0, ApiUrls.apiBase() + ApiUrls.clubPerformancePath(userId), TAG) : null;
            for (Clock clock : parseClubs(bag, performance)) {
                // A club passes when it has no tag, its tag has no type, or the type fits. Clubs
                // are emitted one at a time in the order parseClubs returns them.
                if (clock.serialTag == null || clock.serialTag.getTagType() == null || clock.serialTag.getTagType().isFit(type)) {
                    emitter.onNext(clock);
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    public static ArrayList<Clock> parseClubs(JSONObject bag, JSONObject performance) throws org.json.JSONException {
        // Every table comes from the same bag response and is joined by id in the loop below.
        java.util.List<ClubUsageData> usage = ClubUsageData.fromResponseData(bag).getUserEquipClubTag();
        MultiKeyMap<Integer, Long, UserTagEquipment> links = UserTagEquipment.parseResult(bag);
        LongSparseArray subtypes = EquipmentSubtypeParser.parseEquipmentSubtypeMap(bag);
        LongSparseArray equipments = EquipmentParser.parseEquipmentMap(bag);
        LongSparseArray models = ModelRangeParser.parseModelRangeMap(bag);
        LongSparseArray makers = ManufacturerParser.parseManufacturerMap(bag);
        MySparseArray<UserTag> tags = UserTag.parseResult(bag);
        MyLongSparseArray<TagLabel> labels = TagLabel.parseResult(bag);
        JSONObject stats = performance == null ? null : performance.optJSONObject("stats_club_performance");

        ArrayList<Clock> clubs = new ArrayList<>();
        for (UserEquipment equipment : UserEquipmentParser.parseUserEquipmentList(bag)) {
            Clock clock = new Clock();
            clock.clubUserEquipment = equipment;
            // A lookup that misses leaves its field null. A missing equipment also leaves model
            // and maker null, and a missing model leaves maker null.
            clock.equipmentSubtype = (EquipmentSubtype) subtypes.get(equipment.getEquipmentSubtypeId());
            Equipment item = (Equipment) equipments.get(equipment.getEquipmentId());
            clock.model = item == null ? null : (ModelRange) models.get(item.getModelRangeId());
            clock.manufacturer = clock.model == null ? null : (Manufacturer) makers.get(clock.model.getManufacturerId());
            // The tag link is found by its second key, the user-equipment id. The tag and its
            // label are looked up only when a link exists.
            clock.clubUserTagUserEquipment = links.getByK2(equipment.getId());
            if (clock.clubUserTagUserEquipment != null) {
                clock.serialTag = tags.get(clock.clubUserTagUserEquipment.getUserTagId());
                clock.clubTagLabel = clock.serialTag == null ? null : labels.get(clock.serialTag.getTagLabelId());
            }
            // The loop does not stop at a match, so if several usage rows share this id, the last
            // one wins.
            for (ClubUsageData data : usage) {
                if (data.getUser_equipment_id() == equipment.getId()) {
                    // The row is converted by parsing its toString text as the richer performance
                    // type.
                    clock.usage = JsonUtils.parseString(data.toString(), ClubUsageDataAndPerformance.class);
                }
            }
            // Clubs without a usage row are skipped entirely, even when they have a tag.
            if (clock.usage == null) {
                continue;
            }
            // Stats are keyed by the user-equipment id as text. For example, id 42 reads
            // stats["42"]. A missing entry leaves the usage without performance.
            JSONObject club = stats == null ? null : stats.optJSONObject(String.valueOf(equipment.getId()));
            if (club != null) {
                setPerformance(clock.usage, club);
            }
            clubs.add(clock);
        }
        return clubs;
    }

    /** Shot distances, their density curve as [x, y] pairs, and the typical distance. */
    public static void setPerformance(ClubUsageDataAndPerformance usage, JSONObject club) {
        // Each part is optional: a missing data or kde array leaves the matching value unset.
        JSONArray data = club.optJSONArray("data");
        if (data != null) {
            float[] values = new float[data.length()];
            for (int i = 0; i < values.length; i++) {
                // optDouble gives NaN for an entry that is not a number, and the cast keeps it as
                // a NaN float.
                values[i] = (float) data.optDouble(i);
            }
            usage.setData(values);
        }
        JSONArray kde = club.optJSONArray("kde");
        if (kde != null) {
            PlanarPoint[] points = new PlanarPoint[kde.length()];
            for (int i = 0; i < points.length; i++) {
                JSONArray point = kde.optJSONArray(i);
                // Index 0 gives x and index 1 gives y, so [150.0, 0.02] becomes x 150, y 0.02.
                points[i] = new PlanarPoint(point.optDouble(0), point.optDouble(1));
            }
            usage.setKde(points);
        }
        // Always set: a club without a typical value gets -1.
        usage.setTypical((float) club.optDouble("typical", -1));
    }
}
