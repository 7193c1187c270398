/*
 * Runs a picker flow that fills an EquipmentItem draft step by step: type, then subtype, then
 * manufacturer, then model, then a confirm screen. Each choose method clears the draft field it is
 * about to fill and sets the title. If the list is already cached, it opens the choice screen at
 * once. Otherwise it shows a progress screen while ObjectFactory loads the list, which is then
 * sorted, cached and followed by the choice screen; a load error ends the flow with a false
 * result. Selection callbacks store the pick and call the next choose method. On confirm, a
 * manufacturer or model not yet stored on the server is created by request before the draft is
 * handed to the navigator.
 */
package unnamed;

import static unnamed.ScreenType.*;

import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.utils.L;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melriria.game.R;
import org.melriria.game.data.model.EquipmentSubtype;
import org.melriria.game.data.model.EquipmentType;
import org.melriria.game.data.model.Manufacturer;
import org.melriria.game.data.model.ModelRange;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubInfoModel extends BaseScreen<ClubSelectCallbacks> {

    /**
     * Display values bound to the screens; both names start as empty strings and only change when
     * a draft value or selection supplies one.
     */
    public final ObservableValue<String> manufacturerName = new ObservableValue<>();
    public final ObservableValue<String> modelName = new ObservableValue<>();
    public final ObservableValue<String> title = new ObservableValue<>();

    public final Context context;
    public final EquipmentItem draft;
    /**
     * Null means not loaded yet, which makes chooseType fetch the list; once set, it is reused for
     * the life of this object.
     */
    public List<EquipmentType> types;
    /**
     * Null until chooseManufacture has loaded it; after that, onManufactureCreated appends newly
     * created manufacturers to it.
     */
    public List<Manufacturer> manufacturers;

    /**
     * True only while a list fetch is running behind the progress screen; each open-choice handler
     * resets it.
     */
    public final ParcelableObservableBoolean loading = new ParcelableObservableBoolean();
    /**
     * True while the confirm step is shown; each selection before the model clears it.
     */
    public final ParcelableObservableBoolean confirming = new ParcelableObservableBoolean();

    /**
     * Caches subtype lists per equipment type id, so a type revisited through goBack is not
     * fetched again.
     */
    public final MyLongSparseArray<List<EquipmentSubtype>> subTypesByType = new MyLongSparseArray<>();
    /**
     * Caches model lists under "manufacturerId:equipmentTypeId"; chooseModel, createModel,
     * onManufactureCreated and getModels all build the key the same way.
     */
    public final Map<String, List<ModelRange>> modelsByKey = new HashMap<>();

    /**
     * Names already on the draft replace the empty defaults, so a draft that arrives partly filled
     * shows them at once.
     */
    public ClubInfoModel(Bundle savedInstanceState, EquipmentItem draft, Context context) {
        super(savedInstanceState);
        L.i(debugTag, "Constructor()");
        this.context = context;
        this.draft = draft;

        manufacturerName.setValue("");
        modelName.setValue("");
        confirming.setValue(false);

        if (draft.manufacturer != null) {
            manufacturerName.setValue(draft.manufacturer.getName());
        }

        if (draft.model != null) {
            modelName.setValue(draft.model.getName());
        }
    }

    /**
     * Completion handler of the subtype load; it runs after storeSubTypes has cached the list, so
     * the screen it opens finds data.
     */
    private void openSubTypeChoice() {
        loading.setValue(false);
        requireNavigator().goToScreen(CLUB_SUB_TYPE_CHOICE_SCREEN, null, false);
    }

    private void openTypeChoice() {
        loading.setValue(false);
        requireNavigator().goToScreen(CLUB_TYPE_CHOICE_SCREEN, null, false);
    }

    private void openManufactureChoice() {
        loading.setValue(false);
        requireNavigator().goToScreen(MANUFACTURE_CHOICE_SCREEN, null, false);
    }

    /**
     * A pair where either name is null compares as equal; otherwise the order is String.compareTo,
     * which is case-sensitive.
     */
    public static int compareManufacturers(Manufacturer lhs, Manufacturer rhs) {
        if (lhs.getName() != null && rhs.getName() != null) {
           return lhs.getName().compareTo(rhs.getName());
        }
        else return 0;
    }

    public static int compareModels(ModelRange lhs, ModelRange rhs) {
        if (lhs.getName() != null && rhs.getName() != null) {
            return lhs.getName().compareTo(rhs.getName());
        }
        else return 0;
    }

    /**
     * Completion handler of the model load; storeModels has already cached the list under the
     * request's key by this point.
     */
    private void openModelChoice() {
        loading.setValue(false);
        requireNavigator().goToScreen(MODEL_CHOICE_SCREEN, null, false);
    }

    /**
     * Handles the server reply from createManufacturer: the parsed manufacturer goes into the
     * cached list and onto the draft, then model creation follows.
     */
    private void onManufactureCreated(JSONObject jsonObject) {
        Manufacturer manufacturer = ManufacturerParser.parseManufacturer(jsonObject);
        manufacturers.add(manufacturer);
        draft.manufacturer = manufacturer;
        // For example, manufacturer id 12 and type id 3 give the key "12:3".
        String key = Long.toString(draft.manufacturer.getId()) + ":" + draft.equipmentSubtype.getEquipmentTypeId();
        // Registers an empty model list for the new manufacturer, so the later onModelCreated has
        // a list to add to under this key.
        modelsByKey.put(key, new ArrayList<>());
        createModel();
    }

    /**
     * Handles the server reply from createModel; the key is the one captured when the request was
     * built.
     */
    private void onModelCreated(String key, JSONObject jsonObject) {
        try {
            ModelRange model = ModelRangeParser.parseModelRange(jsonObject);
            // Turns a failed parse into a JSONException, so it takes the same onCreateError path
            // as malformed JSON.
            if (model == null)
                throw new JSONException(jsonObject.toString());
            List<ModelRange> models = modelsByKey.get(key);
            if (models != null)
                models.add(model);
            draft.model = model;

            // These are the navigator's own onConfirm and setCallback, not this class's onConfirm;
            // setCallback hands over the completed draft.
            requireNavigator().onConfirm();
            requireNavigator().setCallback(draft);
        } catch (JSONException ex) {
            onCreateError(ex);
        }
    }

    /**
     * Shared failure path for both create requests and for JSON errors while building or parsing
     * them; it asks the navigator to refresh rather than ending the flow.
     */
    public final void onCreateError(Throwable e) {
        requireNavigator().onConfirm();
        L.e(debugTag, "Cannot create manufacturer", e);
        requireNavigator().onRefresh();
    }

    /**
     * Requires draft.equipmentType to be set; the cache lookup and the load both use its id.
     */
    public final void chooseSubType() {
        L.i(debugTag, "choiceClubSubType()");
        draft.equipmentSubtype = null;
        title.setValue(context.getString(R.string.title_subtype_caps));
        final List<EquipmentSubtype> list = subTypesByType.get(draft.equipmentType.getId());
        if (list != null) {
            loading.setValue(false);
            requireNavigator().goToScreen(CLUB_SUB_TYPE_CHOICE_SCREEN, null, false);
        }
        else {
            loading.setValue(true);
            requireNavigator().goToScreen(PROGRESS_SCREEN, null, false);
            // The pipeline flattens the loaded list, sorts the items by rank and gathers them back
            // into one list. That list reaches storeSubTypes as a single onNext before the
            // completion handler runs.
            addDisposable(ObjectFactory.getInstance().loadEquipmentSubtypes(draft.equipmentType.getId())
                    .flatMap(Observable::fromIterable)
                    .sorted(ClubInfoModel::compareSubTypes)
                    .toList()
                    .toObservable()
                    .subscribe(this::storeSubTypes, this::onSubTypesError, this::openSubTypeChoice)
            );
        }
    }

    /**
     * Ascending rank; Long.compare avoids the overflow a subtraction could cause.
     */
    public static int compareSubTypes(EquipmentSubtype lhs, EquipmentSubtype rhs) {
        return Long.compare(lhs.getRank(), rhs.getRank());
    }


    /**
     * Stored under the id of the type on the draft when the result arrives, as a copy of the
     * emitted list.
     */
    private void storeSubTypes(List<EquipmentSubtype> equipmentSubtypes) {
        subTypesByType.put(draft.equipmentType.getId(), new ArrayList<>(equipmentSubtypes));
    }

    /**
     * Any load failure ends the whole flow with a false result and no data.
     */
    private void onSubTypesError(Throwable error) {
        requireNavigator().finishWithResult(false, null);
   }

    /**
     * The loaded type list is cached in types, so only the first call fetches it.
     */
    public final void chooseType() {
        L.i(debugTag, "choiceClubType()");
        draft.equipmentType = null;
        title.setValue(context.getString(R.string.title_type_caps));
        if (this.types != null) {
            loading.setValue(false);
            requireNavigator().goToScreen(CLUB_TYPE_CHOICE_SCREEN, null, false);
        }
        else {
            loading.setValue(true);
            requireNavigator().goToScreen(PROGRESS_SCREEN, null, false);
            addDisposable(ObjectFactory.getInstance().loadEquipmentTypes()
                    .flatMap(Observable::fromIterable)
                    .sorted(ClubInfoModel::compareTypes)
                    .toList()
                    .toObservable()
                    .subscribe(this::storeTypes, this::onTypesError, this::openTypeChoice)
            );
        }
    }

    public static int compareTypes(EquipmentType lhs, EquipmentType rhs) {
        return Long.compare(lhs.getRank(), rhs.getRank());
    }

    private void storeTypes(List<EquipmentType> equipmentTypes) {
        this.types = new ArrayList<>(equipmentTypes);
    }

    private void onTypesError(Throwable error) {
        requireNavigator().finishWithResult(false, null);
    }

    /**
     * Unlike chooseType, the cached list is shared across all types and subtypes, because
     * manufacturers are loaded without any filter.
     */
    public void chooseManufacture() {
        L.i(debugTag, "choiceManufacture()");
        draft.manufacturer = null;
        title.setValue(context.getString(R.string.title_brand_caps));
        if (this.manufacturers != null) {
            loading.setValue(false);
            requireNavigator().goToScreen(MANUFACTURE_CHOICE_SCREEN, null, false);
        }
        else {
            loading.setValue(true);
            requireNavigator().goToScreen(PROGRESS_SCREEN, null, false);
            addDisposable(ObjectFactory.getInstance().loadManufacturers()
                    .flatMap(Observable::fromIterable)
                    .sorted(ClubInfoModel::compareManufacturers)
                    .toList()
                    .toObservable()
                    .subscribe(this::storeManufacturers, this::onManufacturersError, this::openManufactureChoice)
            );
        }
    }

    private void onManufacturersError(Throwable error) {
        requireNavigator().finishWithResult(false, null);
    }

    private void storeManufacturers(List<Manufacturer> manufacturers) {
        this.manufacturers  = new ArrayList<>(manufacturers);
    }

    /**
     * Requires draft.manufacturer and draft.equipmentSubtype to be set; the key and the load use
     * the manufacturer id and the subtype's equipment type id.
     */
    public final void chooseModel() {
        L.i(debugTag, "choiceModel()  maufID = " + draft.manufacturer.getId() + "  manufSubTypeID = " + draft.equipmentSubtype.getEquipmentTypeId());
        // Key: manufacturer id, a colon, then equipment type id
        final String key = Long.toString(draft.manufacturer.getId()) + ":" + draft.equipmentSubtype.getEquipmentTypeId();
        draft.model = null;
        title.setValue(context.getString(R.string.title_model_caps));
        final List<ModelRange> subList = modelsByKey.get(key);
        if (subList != null) {
            loading.setValue(false);
            requireNavigator().goToScreen(MODEL_CHOICE_SCREEN, null, false);
        }
        else {
            loading.setValue(true);
            requireNavigator().goToScreen(PROGRESS_SCREEN, null, false);
            addDisposable(ObjectFactory.getInstance().loadModelRanges(draft.manufacturer.getId(), draft.equipmentSubtype.getEquipmentTypeId())
                    .flatMap(Observable::fromIterable)
                    .sorted(ClubInfoModel::compareModels)
                    .toList()
                    .toObservable()
                    .subscribe(m -> storeModels(key, m), this::onModelsError, this::openModelChoice)
            );
        }
    }

    private void onModelsError(Throwable error) {
        requireNavigator().finishWithResult(false, null);
    }

    private void storeModels(String key, List<ModelRange> modelRanges) {
        modelsByKey.put(key, new ArrayList<>(modelRanges));
    }

    /**
     * Moves the flow from subtype to manufacturer.
     */
    public void onSubTypeSelected(EquipmentSubtype equipmentSubtype) {
        L.i(debugTag, "clubSubTypeSelected()  equipmentSubtype = " + equipmentSubtype.toString());
        draft.equipmentSubtype = equipmentSubtype;
        confirming.setValue(false);
        chooseManufacture();
    }

    /**
     * Moves the flow from type to subtype.
     */
    public void onTypeSelected(EquipmentType equipmentType) {
        L.i(debugTag, "clubTypeSelected()  equipmentType = " + equipmentType.toString());
        draft.equipmentType = equipmentType;
        confirming.setValue(false);
        chooseSubType();
    }

    /**
     * An id of 0 is treated as not yet stored on the server. If the manufacturer is unsaved, it is
     * created first, and its reply chains into createModel, so both are created in order. If only
     * the model is unsaved, just the model is created. Otherwise the draft goes straight to the
     * navigator.
     */
    public void onConfirm() {
        if (draft.manufacturer.getId() == 0) {
            createManufacturer();
        } else if (draft.model.getId() == 0) {
            createModel();
        } else {
            requireNavigator().setCallback(draft);
        }
    }

    public final void createManufacturer() {
        // The navigator's onCancel is called before the request is queued; onCreateError later
        // calls its onConfirm.
        requireNavigator().onCancel();

        final String url = ApiUrls.manufacturerUrl();
        final JSONObject body = new JSONObject();
        try {
            body.put("name", draft.manufacturer.getName());
            // The request sends a body of only {"name": manufacturer name} with method code 1. The
            // reply goes to onManufactureCreated, and a failure goes to onCreateError.
            final ApiJsonRequest request = new ApiJsonRequest(
                    1, url, body,
                    response -> onManufactureCreated((JSONObject) response),
                    this::onCreateError, debugTag);
            RequestQueue2.getInstance().add(request);
        } catch (JSONException e) {
            onCreateError(e);
        }
    }

    public final void createModel() {
        requireNavigator().onCancel();

        String url = ApiUrls.modelRangeUrl();
        // Removes everything from the first "?" to the end. For example, "…/models?a=1" becomes
        // "…/models". This relies on the URL containing a "?".
        url = url.replace(url.substring(url.indexOf("?")), "");
        final JSONObject body = new JSONObject();
        // Computed before sending, so onModelCreated adds the new model to the list for this
        // manufacturer and type.
        final String key = Long.toString(draft.manufacturer.getId()) + ":" + draft.equipmentSubtype.getEquipmentTypeId();
        try {
            // The body holds the model name and the manufacturer id; for a new manufacturer, that
            // id comes from the server's reply.
            body.put("name", draft.model.getName());
            body.put("manufacturer_id", draft.manufacturer.getId());
            final ApiJsonRequest request = new ApiJsonRequest(
                    1, url, body,
                    response -> onModelCreated(key, (JSONObject) response),
                    this::onCreateError, debugTag);
            RequestQueue2.getInstance().add(request);
        } catch (JSONException e) {
            onCreateError(e);
        }
    }

    /**
     * Clears the title and opens the free-text entry screen, whose input comes back through
     * onCustomEntered.
     */
    public void onCustomizeManufacture() {
        L.i(debugTag, "customizeManufacture()  manufacturer = " + manufacturerName);
        title.setValue("");
        requireNavigator().goToScreen(CUSTOM_MANUFACTURER_SCREEN, null, false);
    }

    public void onCustomizeModel() {
        L.i(debugTag, "customizeModel()  manufacturer = " + manufacturerName);
        title.setValue("");
        requireNavigator().goToScreen(CUSTOM_MANUFACTURER_SCREEN, null, false );
    }

    /**
     * Updates the displayed manufacturer name and moves on to the model step.
     */
    public void onManufacturerSelected(Manufacturer manufacturer) {
        L.i(debugTag, "manufactureSelected()  manufacturer = " + manufacturer.toString());
        draft.manufacturer = manufacturer;
        confirming.setValue(false);
        manufacturerName.setValue(manufacturer.getName());
        chooseModel();
    }

    /**
     * The last selection step: it sets confirming, switches the title to the add-clubs text and
     * shows the confirm screen.
     */
    public void onModelSelected(ModelRange modelRange) {
        L.i(debugTag, "manufactureSelected()  manufacturer = " + manufacturerName);
        draft.model = modelRange;
        confirming.setValue(true);
        modelName.setValue(modelRange.getName());
        title.setValue(context.getString(R.string.title_add_clubs_caps));
        showConfirm();
    }

    /**
     * A manufacturer already on the draft is kept, and the typed manufacturer name is then
     * ignored. The model is always replaced by a new ModelRange carrying only the typed name.
     */
    public void onCustomEntered(String manufacturerName, String modelName) {
        if ( draft.manufacturer == null) {
            draft.manufacturer = new Manufacturer();
            draft.manufacturer.setName(manufacturerName);
        }
        draft.model = new ModelRange();
        draft.model.setName(modelName);

        showConfirm();
    }

    /**
     * Also used after custom entry, so confirming is set here as well as in onModelSelected.
     */
    public final void showConfirm() {
        confirming.setValue(true);
        requireNavigator().goToScreen(CONFIRM_SCREEN, null, true);
    }

    public void dismissProgress() {
        requireNavigator().finishWithResult(false, null);
    }

    /**
     * Resumes at the first step whose input is missing: with a subtype set it goes to
     * manufacturer, with only a type set it goes to subtype, and otherwise to type. Each branch
     * clears manufacturer and model first.
     */
    public void start() {
        L.i(debugTag, "start()");
        if (draft.equipmentSubtype != null) {
            draft.manufacturer = null;
            draft.model = null;
            chooseManufacture();
        }
        else if (draft.equipmentType != null) {
            draft.manufacturer = null;
            draft.model = null;
            chooseSubType();
        }
        else {
            draft.manufacturer = null;
            draft.model = null;
            chooseType();
        }

    }

    public void goBack() {
        confirming.setValue(false);
        // Chooses the step to return to from the first item in the navigator's list; a screen with
        // no case here, such as progress, leaves the flow unchanged.
        switch ((ScreenType) requireNavigator().getItems().get(0)) {
            case CLUB_TYPE_CHOICE_SCREEN:
                requireNavigator().finishWithResult(false, null);
                break;
            case CLUB_SUB_TYPE_CHOICE_SCREEN:
                requireNavigator().finishWithResult(false, null);
                break;
            case MANUFACTURE_CHOICE_SCREEN:
                // chooseManufacture clears draft.manufacturer before this screen opens, so the
                // flow finishes only if a stored manufacturer was set again after that. Otherwise
                // it goes back to subtype.
                if ( draft.manufacturer != null && draft.manufacturer.getId() != 0)
                    requireNavigator().finishWithResult(false, null);
                else chooseSubType();
                break;
            case MODEL_CHOICE_SCREEN:
                chooseManufacture();
                break;
            case CUSTOM_MANUFACTURER_SCREEN:
                // After custom entry, a chosen manufacturer means the user came from the model
                // step, so that step is reopened.
                if (draft.manufacturer != null)
                    chooseModel();
                else chooseManufacture();
                break;
            case CONFIRM_SCREEN:
                requireNavigator().finishWithResult(false, null);
                break;
        }
    }

    /**
     * Read-only view of the cached subtypes for the draft's type; the list must already be cached,
     * because unmodifiableList rejects null.
     */
    public List<EquipmentSubtype> getSubTypes() {
        return Collections.unmodifiableList(subTypesByType.get(draft.equipmentType.getId()));
    }

    public List<EquipmentType> getTypes() {
        return Collections.unmodifiableList(types);
    }

    public List<Manufacturer>  getManufacturers() {
        return Collections.unmodifiableList(manufacturers);
    }

    /**
     * Uses the same "manufacturerId:equipmentTypeId" key as chooseModel, so it returns the list
     * that step cached.
     */
    public List<ModelRange> getModels() {
        return Collections.unmodifiableList(modelsByKey.get(Long.toString(draft.manufacturer.getId()) + ":" + draft.equipmentSubtype.getEquipmentTypeId()));
    }

    /**
     * Always consumes the back press and ends the flow with a false result; step-by-step return is
     * left to goBack.
     */
    @Override
    public boolean onBackPressed() {
        dismissProgress();
        return true;
    }

}
