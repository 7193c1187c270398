/*
 * Holds one model range record: ids, a name, an application version, a lifecycle status, a
 * manufacturer, and who created it and when, each behind a plain getter and setter. Fields marked
 * @Aliased carry the snake_case name given in the annotation, and the class extends JsonUtils.
 * Instances are ordered by name alone through compareTo. The Companion object holds no state.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import unnamed.Aliased;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.JsonUtils;
import unnamed.Preconditions4;

public final class ModelRange extends JsonUtils implements Serializable, Comparable<ModelRange> {
  private static final long    serialVersionUID = 6399020870346317018L;
  public static final Companion Companion = new Companion(null);
  private long id;
  private String name;
  @Aliased(value = "application_version")
  private String applicationVersion;
  @Aliased(value = "lifecycle_status")
  private long lifecycleStatus;
  @Aliased(value = "manufacturer_id")
  private long manufacturerId;
  @Aliased(value = "modified_utc_timestamp")
  private String modifiedUtcTimestamp;
  @Aliased(value = "created_by_user_id")
  private long createdByUserId;
  @Aliased(value = "created_utc_timestamp")
  private String createdUtcTimestamp;

  /**
   * Orders by name with String.compareTo, which is case-sensitive and lexicographic, so "Beta"
   * sorts before "alpha" because upper-case letters come first. When either name is null the
   * result is 0, so that range counts as equal to every other range, whatever the other's name.
   */
  @Override
  public int compareTo(ModelRange other) {
    // The argument is checked here, before other's name is read.
    Preconditions4.checkParameterNotNull(other, "other");
    int result = name != null && other.getName() != null ? name.compareTo(other.getName()) : 0;
    return result;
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

  public final long getId() {
    return this.id;
  }

  public final long getLifecycleStatus() {
    return this.lifecycleStatus;
  }

  public final long getManufacturerId() {
    return this.manufacturerId;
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

  public final void setId(long id) {
    this.id = id;
  }

  public final void setLifecycleStatus(long lifecycleStatus) {
    this.lifecycleStatus = lifecycleStatus;
  }

  public final void setManufacturerId(long manufacturerId) {
    this.manufacturerId = manufacturerId;
  }

  public final void setModifiedUtcTimestamp(String modifiedUtcTimestamp) {
    this.modifiedUtcTimestamp = modifiedUtcTimestamp;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    private Companion() {
      super();
    }
  }
}
