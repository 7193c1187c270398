/*
 * Marker interface tagging Kotlin function objects without adding any members.
 */
package unnamed;

import kotlin.Function;

public interface ComponentMarker extends Function {}
