/*
 * A Kotlin predicate, shared through INSTANCE, that returns true for any object that is not a
 * PolygonOptions, including null. LockMapView.removeNonPolygons passes it to removeAll to drop
 * circles, polylines and markers.
 */
package org.melriria.game.views;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.maps.model.PolygonOptions;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NonPolygonFilter extends Lambda implements Function1 {

	public static final NonPolygonFilter INSTANCE = new NonPolygonFilter();

	public NonPolygonFilter() {
		super(1);
	}

	public final Boolean isNotPolygon(AbstractSafeParcelable it) {
		return !(it instanceof PolygonOptions);
	}

	@Override
	public Object invoke(Object o) {
		return isNotPolygon((AbstractSafeParcelable) o);
	}

}
