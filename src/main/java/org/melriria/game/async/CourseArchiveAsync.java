/*
 * Builds, off the main thread, the list entries for every course held in the local long-keyed
 * cache, then appends a prompt entry for searching and downloading more. The constructor keeps
 * only a weak reference to the context. String resources are read through that reference, and the
 * result is an empty list if the context is gone. The log tag is computed lazily: the companion's
 * getTag reads the shared Lazy, whose value comes from CourseArchiveLogTagInit.
 */
package org.melriria.game.async;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.melriria.game.R;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.object.MyLongSparseArray;

import unnamed.CallbackTask;
import unnamed.DataCallback;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import unnamed.LazyKt;
import unnamed.ListEntry;
import unnamed.ObjectCache;

/**
 * Builds the list entries of the downloaded courses.
 */
public final class CourseArchiveAsync extends CallbackTask {

    public static final Companion Companion = new Companion( null );
    /**
     * Holds the log tag until first needed; Companion.getTag calls getValue, which runs
     * CourseArchiveLogTagInit.invoke on that first call.
     */
    public static final Lazy logTag = LazyKt.lazy( CourseArchiveLogTagInit.INSTANCE );
    /**
     * Weak so the running task does not keep the context alive; when it has been cleared,
     * doInBackground returns an empty list.
     */
    public final WeakReference<Context> contextRef;

    // ----------------------------------------------------------------------------------------------------------------
    // region Lifecycle

    public CourseArchiveAsync( Context context, DataCallback listener ) {
        // The tag is resolved here, so constructing the first task is what triggers the lazy
        // initializer.
        super( listener, Companion.getTag() );
        Intrinsics.checkNotNullParameter( context, "context" );
        Intrinsics.checkNotNullParameter( listener, "listener" );
        this.contextRef = new WeakReference<>( context );
    }

    // endregion
    
    // ----------------------------------------------------------------------------------------------------------------
    // region Background Task

    @Override
    public ArrayList<ListEntry.Item> doInBackground( Object... params ) {
        Intrinsics.checkNotNullParameter( params, "params" );
        ArrayList<ListEntry.Item> result = new ArrayList<>();
        // A cleared context gives an empty result with no placeholder entry, because the
        // placeholder texts need the context to load.
        Context context = contextRef.get();
        if (context == null) {
            return result;
        }

        ListEntry.Item item;
        MyLongSparseArray courseArchive = ObjectCache.loadLongSparseArrayAll();

        // A null archive and an empty archive both take the else branch and produce the single "no
        // downloaded courses" entry.
        if (courseArchive != null && courseArchive.size() != 0) {
            List courses = courseArchive.asList();
            Intrinsics.checkNotNullExpressionValue( courses, "courses.asList()" );
            for (NearByGolfCourse course: (List<NearByGolfCourse>) courses) {
                // Rows built with 2 carry the course object, its name and its full address; rows
                // built with 0 below carry only text.
                item = new ListEntry.Item( 2 );
                item.setTitle( course.name );
                item.setSubtitle( course.getFullAddress() );
                item.setCourse( course );
                result.add( item );
            }

            // One text-only entry follows the course rows, so three cached courses give four items
            // in total.
            item = new ListEntry.Item( 0 );
            item.setSubtitle( context.getString( R.string.search_and_download ) );
            result.add( item );

        }
        else {
            // With a live context the result is never empty; this branch adds exactly one entry,
            // with both a title and a subtitle.
            item = new ListEntry.Item( 0 );
            item.setTitle( context.getString( R.string.no_downloaded_courses ) );
            item.setSubtitle( context.getString( R.string.search_and_download ) );
            result.add( item );
        }

        return result;
    }

    public static final Lazy getLogTag() {
        return logTag;
    }
    
    // endregion

    // ----------------------------------------------------------------------------------------------------------------
    // region Companion Object

    public static final class Companion
    {

        public Companion( DefaultConstructorMarker marker ) {
            this();
        }

        public Companion() {
        }

        public final String getTag() {
            // The Lazy is untyped here, so the cached value is cast back to the String that the
            // initializer returns.
            return ( (String) CourseArchiveAsync.getLogTag().getValue() );
        }

    }

    // endregion

}
