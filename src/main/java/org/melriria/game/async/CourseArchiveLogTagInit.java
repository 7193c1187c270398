/*
 * Supplies the log tag for CourseArchiveAsync's Lazy: invoke derives a name from the class's
 * Kotlin class object through AppUtils, and the single INSTANCE is the function handed to lazy.
 */
package org.melriria.game.async;

import unnamed.AppUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class CourseArchiveLogTagInit extends Lambda implements Function0 {

    public static final CourseArchiveLogTagInit INSTANCE = new CourseArchiveLogTagInit();

    @Override
    public final String invoke() {
        String name = AppUtils.getObjectClassName( Reflection.getOrCreateKotlinClass(CourseArchiveAsync.class ));
        Intrinsics.checkNotNullExpressionValue( name, "makeLogTag(CourseArchiveAsync::class)");
        return name;
    }

    public CourseArchiveLogTagInit() {
        // Arity 0 matches Function0, since invoke takes no arguments.
        super( 0 );
    }

}
