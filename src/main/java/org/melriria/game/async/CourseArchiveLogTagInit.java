package org.melriria.game.async;

import unnamed.AppUtils;
import unnamed.Function0;
import unnamed.Intrinsics;
import unnamed.Lambda;
import unnamed.Reflection;

/**
 * Initializer for CourseArchiveAsync's lazy log tag. It runs once, when the tag is first read, and
 * returns the class name.
 */
public final class CourseArchiveLogTagInit extends Lambda implements Function0 {

    public static final CourseArchiveLogTagInit INSTANCE = new CourseArchiveLogTagInit();

    @Override
    public final String invoke() {
        String name = AppUtils.getObjectClassName( Reflection.getOrCreateKotlinClass(CourseArchiveAsync.class ));
        Intrinsics.checkNotNullExpressionValue( name, "makeLogTag(CourseArchiveAsync::class)");
        return name;
    }

    public CourseArchiveLogTagInit() {
        super( 0 );
    }

}
