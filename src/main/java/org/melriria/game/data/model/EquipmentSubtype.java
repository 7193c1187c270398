/*
 * Holds one equipment subtype as a Serializable bean extending JsonUtils: private fields with
 * plain getters and setters, most of them tagged with an @Aliased snake_case name. equipmentTypeId
 * is a plain long, and nothing here checks it against any EquipmentType. Unlike EquipmentType,
 * this class declares no equals or hashCode of its own.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import unnamed.Aliased;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.JsonUtils;

public final class EquipmentSubtype extends JsonUtils implements Serializable {
    private static final long serialVersionUID = -3615283920959561840L;

    /**
     * Empty holder: the public constructor ignores its marker and delegates to the private one, so
     * the Companion field below can be built with null.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion(null);

    @Aliased("application_version")
    private String applicationVersion;
    @Aliased("created_utc_timestamp")
    private String createdUtcTimestamp;
    @Aliased("display_name")
    private String displayName;
    @Aliased("is_default")
    private boolean isDefault;
    @Aliased("modified_utc_timestamp")
    private String modifiedUtcTimestamp;
    @Aliased("equipment_type_id")
    private long equipmentTypeId;
    private long id;
    @Aliased("lifecycle_status")
    private long lifecycleStatus;
    private String name;
    /**
     * rank is an unconstrained long; nothing here orders subtypes by it or checks it for
     * duplicates.
     */
    private long rank;

    public final String getApplicationVersion() {
        return this.applicationVersion;
    }

    public final String getCreatedUtcTimestamp() {
        return this.createdUtcTimestamp;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final long getEquipmentTypeId() {
        return this.equipmentTypeId;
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

    public final long getRank() {
        return this.rank;
    }

    public final boolean isDefault() {
        return this.isDefault;
    }

    public final void setApplicationVersion(String v) {
        this.applicationVersion = v;
    }

    public final void setCreatedUtcTimestamp(String v) {
        this.createdUtcTimestamp = v;
    }

    public final void setDefault(boolean v) {
        this.isDefault = v;
    }

    public final void setDisplayName(String v) {
        this.displayName = v;
    }

    public final void setEquipmentTypeId(long v) {
        this.equipmentTypeId = v;
    }

    public final void setId(long v) {
        this.id = v;
    }

    public final void setLifecycleStatus(long v) {
        this.lifecycleStatus = v;
    }

    public final void setModifiedUtcTimestamp(String v) {
        this.modifiedUtcTimestamp = v;
    }

    public final void setName(String v) {
        this.name = v;
    }

    public final void setRank(long v) {
        this.rank = v;
    }

}
