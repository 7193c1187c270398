/*
 * Holds one equipment type as a Serializable bean extending JsonUtils, with plain getters and
 * setters and @Aliased snake_case names on the multi-word fields. Its identity is its id alone:
 * equals and hashCode ignore every other field, so instances from separate loads that share an id
 * match in sets and as map keys.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import unnamed.Aliased;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.JsonUtils;

public final class EquipmentType extends JsonUtils implements Serializable {
    private static final long serialVersionUID = 4356645565331091092L;

    @Aliased("application_version")
    private String applicationVersion;
    @Aliased("created_utc_timestamp")
    private String createdUtcTimestamp;
    @Aliased("display_name")
    private String displayName;
    private long id;
    @Aliased("is_default")
    private boolean isDefault;
    @Aliased("modified_utc_timestamp")
    private String modifiedUtcTimestamp;
    @Aliased("lifecycle_status")
    private long lifecycleStatus;
    private String name;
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


    /**
     * Two types with id 3 are equal even when their name or rank differ. Because the class is
     * final, instanceof admits only EquipmentType itself, and a null argument gives false.
     */
    @Override
    public boolean equals(Object other) {
        return other != null && other instanceof EquipmentType && id == ((EquipmentType)other).id;
    }

    /**
     * Casts the long id to int, keeping its low 32 bits: id 4294967297 hashes to 1, the same as id
     * 1. This stays consistent with equals, since equal ids always give equal hashes. Changing id
     * after an instance has gone into a HashSet or been used as a HashMap key leaves it in the
     * wrong bucket.
     */
    @Override
    public int hashCode() {
        return (int) id;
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
