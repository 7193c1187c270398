/*
 * Equipment record with private fields, plain getters and setters, and no logic of its own. Each
 * field except id carries @Aliased with a snake_case key, such as equipment_subtype_id for
 * equipmentSubtypeId. The nested Companion holds no state, and a single instance of it is created
 * eagerly as the static Companion field.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import unnamed.Aliased;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.JsonUtils;

public final class UserEquipment extends JsonUtils implements Serializable {

    private static final long serialVersionUID = -704265694598717568L;

    /**
     * A Kotlin-style companion singleton. The class shown has no members, so it carries no
     * behaviour.
     */
    public static final Companion Companion = new Companion(null);

    @Aliased("application_version")
    private String applicationVersion;

    @Aliased("created_utc_timestamp")
    private String createdUtcTimestamp;

    @Aliased("display_name")
    private String displayName;

    @Aliased("equipment_id")
    private long equipmentId;

    @Aliased("equipment_subtype_id")
    private long equipmentSubtypeId;

    private long id;

    @Aliased("lifecycle_status")
    private long lifecycleStatus;

    @Aliased("modified_utc_timestamp")
    private String modifiedUtcTimestamp;

    @Aliased("originated_source_id")
    private long originatedSourceId;

    /**
     * The getter for this flag is isUserDisabled() and the setter is setUserDisabled(), following
     * the boolean naming pattern rather than getIsUserDisabled.
     */
    @Aliased("is_user_disabled")
    private boolean isUserDisabled;

    @Aliased("user_id")
    private long userId;

    public final String getApplicationVersion() {
        return this.applicationVersion;
    }

    public final String getCreatedUtcTimestamp() {
        return this.createdUtcTimestamp;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final long getEquipmentId() {
        return this.equipmentId;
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

    public final long getOriginatedSourceId() {
        return this.originatedSourceId;
    }

    public final long getUserId() {
        return this.userId;
    }

    public final boolean isUserDisabled() {
        return this.isUserDisabled;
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

    public final void setEquipmentId(long equipmentId) {
        this.equipmentId = equipmentId;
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

    public final void setOriginatedSourceId(long originatedSourceId) {
        this.originatedSourceId = originatedSourceId;
    }

    public final void setUserDisabled(boolean isUserDisabled) {
        this.isUserDisabled = isUserDisabled;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored, and the call delegates to the private constructor. It
         * exists so the static field can be built from outside the private constructor, passing
         * null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
