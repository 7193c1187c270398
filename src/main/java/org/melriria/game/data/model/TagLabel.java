/*
 * Models a tag label record and builds it from web-service JSON responses. The static methods on
 * TagLabel forward to the nested Companion, where parseTagLabel fills one instance from a single
 * label object. The two batch parsers walk sections of a larger response and call parseTagLabel
 * for each entry. parseResult indexes labels by their own id and adds an equipment subtype taken
 * from a second section keyed the same way, while parseResultBatch indexes labels by manufacturing
 * tag id instead. isPutt classifies a label from its display name alone.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Aliased;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.JsonUtils;
import unnamed.Preconditions4;
import unnamed.UnitUtils;

/**
 * Data class for all tagLabels
 */
public final class TagLabel extends JsonUtils implements Serializable {

    private static final long serialVersionUID = 6824436633705924835L;

    /**
     * Shared instance that the static forwarding methods call; it holds no state.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * These alias strings match the JSON keys that parseTagLabel reads for the same fields.
     */
    @Aliased("application_version")
    private String applicationVersion;

    @Aliased("created_utc_timestamp")
    private String createdUtcTimestamp;

    private String name;

    @Aliased("display_name")
    private String displayName;

    private long id;

    @Aliased("lifecycle_status")
    private long lifecycleStatus;

    @Aliased("modified_utc_timestamp")
    private String modifiedUtcTimestamp;

    /**
     * No parser in this class sets this, so it stays 0 unless setUserEquipmentId is called.
     */
    @Aliased("user_equipment_id")
    private long userEquipmentId;

    /**
     * parseTagLabel does not read this; only parseResult sets it, from the
     * tag_label_equipment_subtype section, so labels from parseResultBatch keep 0.
     */
    @Aliased("equipment_subtype_id")
    private long equipmentSubtypeId;

    public final boolean isPutt() {
        String dispName;
        dispName = this.displayName;
        String displayName = (String)null;
        if (dispName != null) {
            Locale locale = Locale.US;
            Preconditions4.checkExpressionValueIsNotNull(locale, "US");

            displayName = dispName.toLowerCase(locale);
            Preconditions4.checkExpressionValueIsNotNull(displayName, "this as java.lang.String).toLowerCase(locale)");
        }

        return Preconditions4.areEqual(displayName, "p") || (Preconditions4.areEqual(displayName, "putter") || Preconditions4.areEqual(displayName, "putt"));
    }

    /**
     * These three statics only forward to Companion, so callers need not go through the Companion
     * field.
     */
    public static final MyLongSparseArray<TagLabel> parseResult(JSONObject object) {
        return TagLabel.Companion.parseResult(object);
    }

    public static final Map<Long, TagLabel> parseResultBatch(JSONObject object) throws JSONException {
        return TagLabel.Companion.parseResultBatch(object);
    }

    public static final TagLabel parseTagLabel(JSONObject object) {
        return TagLabel.Companion.parseTagLabel(object);
    }

    public final String getApplicationVersion() {
        return this.applicationVersion;
    }

    public final String getCreatedUtcTimestamp() {
        return this.createdUtcTimestamp;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final long getEquipmentSubtypeId() {
        return this.equipmentSubtypeId;
    }

    public final long getId() {
        return this.id;
    }

    public final long getLifecycleStatus() {
        return this.lifecycleStatus;
    }

    public final String getModifiedUtcTimestamp() {
        return this.modifiedUtcTimestamp;
    }

    public final String getName() {
        return this.name;
    }

    public final long getUserEquipmentId() {
        return this.userEquipmentId;
    }

    public final void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public final void setCreatedUtcTimestamp(String createdUtcTimestamp) {
        this.createdUtcTimestamp = createdUtcTimestamp;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final void setEquipmentSubtypeId(long equipmentSubtypeId) {
        this.equipmentSubtypeId = equipmentSubtypeId;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setLifecycleStatus(long lifecycleStatus) {
        this.lifecycleStatus = lifecycleStatus;
    }

    public final void setModifiedUtcTimestamp(String modifiedUtcTimestamp) {
        this.modifiedUtcTimestamp = modifiedUtcTimestamp;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setUserEquipmentId(long userEquipmentId) {
        this.userEquipmentId = userEquipmentId;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Reads the tag_label section, whose keys are label ids, and returns labels keyed by each
         * label's parsed id field rather than by the key. Non-numeric keys and non-object values
         * are skipped, and a missing section gives an empty result.
         */
        public final MyLongSparseArray<TagLabel> parseResult(JSONObject wsResponse) {
            try {
                Preconditions4.checkParameterIsNotNull(wsResponse, "wsResponse");
                MyLongSparseArray localMyLongSparseArray = new MyLongSparseArray();
                JSONObject jsonTagLabels = wsResponse.optJSONObject("tag_label");
                // Optional section keyed by the same ids as tag_label; when it is absent, every
                // subtype id stays 0.
                JSONObject jsonTagLabelEquipmentSubtypes = wsResponse.optJSONObject("tag_label_equipment_subtype");
                if (jsonTagLabels != null) {
                    Iterator iterator = jsonTagLabels.keys();

                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        Preconditions4.checkExpressionValueIsNotNull(key, "key");
                        if (UnitUtils.isNumeric(key)) {
                            JSONObject jsonTagLabel = jsonTagLabels.optJSONObject(key);
                            if (jsonTagLabel != null) {
                                TagLabel tagLabel = TagLabel.Companion.parseTagLabel(jsonTagLabel);
                                if (jsonTagLabelEquipmentSubtypes != null) {
                                    // Pairs entries by key: if key "12" holds
                                    // {"equipment_subtype_id": 4} here, label 12 gets subtype 4.
                                    JSONObject jsonTagLabelEquipmentSubtype = jsonTagLabelEquipmentSubtypes.optJSONObject(key);
                                    if (jsonTagLabelEquipmentSubtype != null) {
                                        Preconditions4.checkExpressionValueIsNotNull(jsonTagLabelEquipmentSubtype, "optJSONObject(key)");
                                        // getLong throws JSONException when the field is missing
                                        // or not numeric. The catch below rethrows it unchecked,
                                        // so one bad subtype entry aborts the whole parse.
                                        long subtypeId = jsonTagLabelEquipmentSubtype.getLong("equipment_subtype_id");
                                        tagLabel.setEquipmentSubtypeId(subtypeId);
                                    }
                                }

                                localMyLongSparseArray.put(tagLabel.getId(), tagLabel);
                            }
                        }
                    }
                }

                return localMyLongSparseArray;
            } catch (Throwable undeclared) {
                throw sneakyThrow(undeclared);
            }
        }

        /**
         * Builds a map from manufacturing tag id to that tag's label. Each manufacturing_tag entry
         * names a tag_label_id, which is looked up in the tag_label section, and both sections
         * must be present or the map is empty. For {"manufacturing_tag": {"501": {"tag_label_id":
         * "7"}}, "tag_label": {"7": {...}}} the result is {501 -> label 7}.
         */
        public final Map<Long, TagLabel> parseResultBatch(JSONObject wsResponse) throws JSONException {
            Preconditions4.checkParameterIsNotNull(wsResponse, "wsResponse");
            Map tempTagLabels = (Map)(new HashMap());
            JSONObject jsonTagLabels = wsResponse.optJSONObject("tag_label");
            JSONObject jsonTags = wsResponse.optJSONObject("manufacturing_tag");
            if (jsonTags != null) {
                if (jsonTagLabels != null) {
                    Iterator iterator = jsonTags.keys();

                    while (iterator.hasNext()) {
                        String tagId = (String) iterator.next();
                        Preconditions4.checkExpressionValueIsNotNull(tagId, "key");
                        if (UnitUtils.isNumeric(tagId)) {
                            JSONObject jsonTag = jsonTags.optJSONObject(tagId);
                            if (jsonTag != null) {
                                // Throws JSONException out of this method when a tag object lacks
                                // tag_label_id.
                                String tagLabelId = jsonTag.getString("tag_label_id");
                                JSONObject tempJsonTagLabel = jsonTagLabels.optJSONObject(tagLabelId);
                                if (tempJsonTagLabel != null) {
                                    // Each tag gets its own parsed instance, so two tags naming
                                    // the same label map to separate objects with the same field
                                    // values.
                                    TagLabel tempTagLabel = TagLabel.Companion.parseTagLabel(tempJsonTagLabel);
                                    // Keyed by the manufacturing tag id, not by the label id.
                                    tempTagLabels.put(Long.parseLong(tagId), tempTagLabel);
                                }
                            }
                        }
                    }
                }
            }

            return tempTagLabels;
        }

        /**
         * Fills fields from one label object, using defaults for missing keys: application_version
         * "1.0", id and lifecycle_status 0, and the other strings empty. The equipment subtype and
         * user equipment id are left at 0.
         */
        public final TagLabel parseTagLabel(JSONObject jsonTagLabelRoot) {
            Preconditions4.checkParameterIsNotNull(jsonTagLabelRoot, "jsonTagLabelRoot");
            TagLabel tagLabel = new TagLabel();
            tagLabel.setApplicationVersion(jsonTagLabelRoot.optString("application_version", "1.0"));
            tagLabel.setCreatedUtcTimestamp(jsonTagLabelRoot.optString("created_utc_timestamp", ""));
            tagLabel.setId(jsonTagLabelRoot.optLong("id", 0L));
            tagLabel.setLifecycleStatus(jsonTagLabelRoot.optLong("lifecycle_status", 0L));
            tagLabel.setModifiedUtcTimestamp(jsonTagLabelRoot.optString("modified_utc_timestamp", ""));
            tagLabel.setDisplayName(jsonTagLabelRoot.optString("display_name", ""));
            tagLabel.setName(jsonTagLabelRoot.optString("name", ""));
            return tagLabel;
        }

        private Companion() {
        }

        // Rethrows a checked exception without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
