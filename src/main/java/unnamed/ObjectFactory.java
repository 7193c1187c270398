/*
 * Each loader builds a URL, fetches its JSON on the io scheduler and maps it through the parser
 * for that catalogue, so a subscriber receives one parsed list or an error. A single shared
 * instance serves every caller.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONObject;

import org.melriria.game.data.model.EquipmentSubtype;
import org.melriria.game.data.model.EquipmentType;
import org.melriria.game.data.model.Manufacturer;
import org.melriria.game.data.model.ModelRange;

/**
 * Loads the equipment catalogue (types, subtypes of a type, makers, and a maker's models for a
 * type) from the server, each as one list, on a background thread.
 */
public class ObjectFactory {
    public static final String TAG = AppUtils.getClassName(ObjectFactory.class);
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ObjectFactory INSTANCE = new ObjectFactory();

    public static ObjectFactory getInstance() {
        return INSTANCE;
    }

    public Observable<List<EquipmentType>> loadEquipmentTypes() {
        return fetch(ApiUrls.equipmentTypeUrl()).map(EquipmentTypeParser::parseEquipmentTypeList);
    }

    @SuppressWarnings("unchecked")
    public Observable<List<EquipmentSubtype>> loadEquipmentSubtypes(long equipmentTypeId) {
        // The parser's result is cast unchecked to a list of subtypes, which the annotation above
        // silences.
        return fetch(ApiUrls.equipmentSubtypeUrl(equipmentTypeId)).map(json -> (List<EquipmentSubtype>) EquipmentSubtypeParser.parseEquipmentSubtypeList(json));
    }

    public Observable<List<Manufacturer>> loadManufacturers() {
        return fetch(ApiUrls.manufacturerUrl()).map(ManufacturerParser::parseManufacturers);
    }

    public Observable<List<ModelRange>> loadModelRanges(long manufacturerId, long equipmentId) {
        // Fills the URL template by text replacement: manufacturerId 7 and equipmentId 12 turn
        // $MANFID$ into 7 and $EQSUBTYPEID$ into 12.
        return fetch(ApiUrls.modelRangeUrl().replace("$MANFID$", "" + manufacturerId).replace("$EQSUBTYPEID$", "" + equipmentId))
                .map(ModelRangeParser::parseModelRanges);
    }

    private static Observable<JSONObject> fetch(String url) {
        // fromCallable defers the request until subscription, so each subscriber triggers its own
        // request, and a thrown exception reaches the subscriber as an error.
        return Observable.fromCallable(() -> ServerApi.requestJson(0, url, TAG)).subscribeOn(Schedulers.io());
    }
}
