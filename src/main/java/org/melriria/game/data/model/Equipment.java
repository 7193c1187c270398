/*
 * Holds one piece of equipment as a Serializable bean: private fields with plain getters and
 * setters, several tagged with an @Aliased snake_case name beside the camelCase Java name. Unlike
 * EquipmentSubtype and EquipmentType it does not extend JsonUtils and does not override equals, so
 * two instances are equal only when they are the same object. The nested Companion has no members;
 * its public constructor ignores its marker argument and delegates to the private one, which is
 * how the static Companion field is created with null.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import unnamed.Aliased;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Equipment implements Serializable {
    /**
     * Changing this value makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -1739601752702670375L;

    @Aliased("created_utc_timestamp")
    private String createdUtcTimestamp;
    @Aliased("modified_utc_timestamp")
    private String modifiedUtcTimestamp;
    private long id;
    @Aliased("application_version")
    private String applicationVersion;
    @Aliased("equipment_subtype_id")
    private long equipmentSubtypeId;
    @Aliased("model_range_id")
    private long modelRangeId;
    @Aliased("created_by_user_id")
    private long createdByUserId;
    @Aliased("lifecycle_status")
    private long lifecycleStatus;
    private String name;

    public final String getApplicationVersion() {
        return this.applicationVersion;
    }

    public final long getCreatedByUserId() {
        return this.createdByUserId;
    }

    public final String getCreatedUtcTimestamp() {
        return this.createdUtcTimestamp;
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

    public final long getModelRangeId() {
        return this.modelRangeId;
    }

    public final String getModifiedUtcTimestamp() {
        return this.modifiedUtcTimestamp;
    }

    public final String getName() {
        return this.name;
    }

    public final void setApplicationVersion(String v) {
        this.applicationVersion = v;
    }

    public final void setCreatedByUserId(long v) {
        this.createdByUserId = v;
    }

    public final void setCreatedUtcTimestamp(String v) {
        this.createdUtcTimestamp = v;
    }

    public final void setEquipmentSubtypeId(long v) {
        this.equipmentSubtypeId = v;
    }

    public final void setId(long v) {
        this.id = v;
    }

    public final void setLifecycleStatus(long v) {
        this.lifecycleStatus = v;
    }

    public final void setModelRangeId(long v) {
        this.modelRangeId = v;
    }

    public final void setModifiedUtcTimestamp(String v) {
        this.modifiedUtcTimestamp = v;
    }

    public final void setName(String v) {
        this.name = v;
    }


    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion(null);
}
