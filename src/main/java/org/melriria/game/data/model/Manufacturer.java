/*
 * Serializable data record for a manufacturer, holding ids, a name, a lifecycle status and
 * timestamp strings, with plain getters and setters. Instances are ordered by name through
 * compareTo. The @Aliased values give snake_case names for five of the fields, while id,
 * eqSubTypeId and name carry none.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;
import unnamed.Aliased;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Describes one manufacturer
 */
public final class Manufacturer implements Serializable, Comparable<Manufacturer> {
    @Aliased("application_version")
    private String applicationVersion;
    @Aliased("created_utc_timestamp")
    private String createdUtcTimestamp;
    @Aliased("lifecycle_status")
    private long lifecycleStatus;
    @Aliased("modified_utc_timestamp")
    private String modifiedUtcTimestamp;
    @Aliased("created_by_user_id")
    private long createdByUserId;

    private long id;
    private long eqSubTypeId;
    private String name;
    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 2595610584103599254L;
    /**
     * The Companion holds no state or methods and is created once when the class loads.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    /**
     * Compares by name with String.compareTo, which is lexicographic and case-sensitive. If either
     * name is null the result is 0, so such entries count as equal to everything: "Acme" against
     * null gives 0, while "Acme" against "Birch" is negative. A null argument fails in
     * checkNotNullParameter before any comparison.
     */
    public int compareTo(Manufacturer other) {
        Intrinsics.checkNotNullParameter(other, "other");
        String name = this.name;
        return name != null && other.name != null ? name.compareTo(other.name) : 0;
    }

    public final String getApplicationVersion() {
        return this.applicationVersion;
    }

    public final long getCreatedByUserId() {
        return this.createdByUserId;
    }

    public final String getCreatedUtcTimestamp() {
        return this.createdUtcTimestamp;
    }

    public final long getEqSubTypeId() {
        return this.eqSubTypeId;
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

    public final void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public final void setCreatedByUserId(long createdByUserId) {
        this.createdByUserId = createdByUserId;
    }

    public final void setCreatedUtcTimestamp(String createdUtcTimestamp) {
        this.createdUtcTimestamp = createdUtcTimestamp;
    }

    public final void setEqSubTypeId(long eqSubTypeId) {
        this.eqSubTypeId = eqSubTypeId;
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

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this constructor only delegates to the private one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
