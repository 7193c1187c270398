/*
 * Searches golf courses on the server by a "name or city, country" string. For PLAY_GOLF with an
 * empty query, it parses the JSON given at construction instead. Both paths go through
 * parseCourseList, which turns courses into list items and, in COURSE_MANAGEMENT, tags each with a
 * download state from the cache. It also merges scorecards into the caller's map when one is given
 * and drops courses already in the caller's course map. The result pairs the list with the
 * scorecards; null means a failure or cancellation.
 */
package org.melriria.game.async;

import android.text.TextUtils;

import java.util.ArrayList;

import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.Scorecard;
import org.melriria.game.data.model.object.MyLinkedHashMap;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.CourseListAdapter;
import unnamed.DataCallback;
import unnamed.GolfcourseJsonParser;
import unnamed.Logger4;
import unnamed.ObjectCache;
import unnamed.ServerApi;
import unnamed.Streams;

public class SearchCoursesTask extends CallbackTask {
    public static final String logTag = AppUtils.getClassName(SearchCoursesTask.class);
    /**
     * Courses already chosen by the caller; null from the second constructor, in which case
     * nothing is excluded.
     */
    public final MyLongSparseArray courseMap;
    /**
     * When non-null, parsed scorecards are added into this map, and the same map is returned in
     * the result.
     */
    public final MyLongSparseArray scorecardMap;
    public final Enums.Search searchType;
    /**
     * Parsed only for an empty PLAY_GOLF query.
     */
    public final JSONObject searchJson;

    public static class CourseSearchResult {
        public final ArrayList<CourseListAdapter.CourseItem> courses;
        public final MyLongSparseArray scorecards;

        public CourseSearchResult(ArrayList courses, MyLongSparseArray scoreCards) {
            this.courses = courses;
            this.scorecards = scoreCards;
        }
    }

    public SearchCoursesTask(JSONObject resultJson, MyLongSparseArray map, MyLongSparseArray scoreCards, Enums.Search search, DataCallback listener) {
        super(listener, logTag);
        this.searchJson = resultJson;
        this.courseMap = map;
        this.scorecardMap = scoreCards;
        this.searchType = search;
    }

    /**
     * Without maps, no course is excluded and scorecards come back in a fresh map.
     */
    public SearchCoursesTask(JSONObject resultJson, Enums.Search search, DataCallback listener) {
        super(listener, logTag);
        this.searchJson = resultJson;
        this.courseMap = null;
        this.scorecardMap = null;
        this.searchType = search;
    }

    public CourseSearchResult search(String... args) {
        // Only the first argument is read. An empty query outside PLAY_GOLF splits into one empty
        // part, so the request carries no filter; a null one throws at split and returns null
        // through the catch.
        String parts = args[0];
        if (TextUtils.isEmpty(parts) && searchType == Enums.Search.PLAY_GOLF) {
            return parseCourseList(searchJson, courseMap, scorecardMap, searchType);
        }

        try {
            publishProgress(new Void[0]);
            // Always the first page of 10 results sorted by name ascending; the org.json parser
            // accepts the single-quoted text.
            JSONObject query = new JSONObject("{'offset':0,'default_operator':'AND','limit':10,'sort':{'name':'asc'}}");
            JSONObject filterQuery = new JSONObject();

            // "Dublin, Ireland" sets city_or_name "Dublin" and country "Ireland"; text after a
            // second comma is ignored.
            String[] argParts = parts.split(",");
            if (!argParts[0].isEmpty()) {
                filterQuery.put("city_or_name", argParts[0].trim());
            }
            if (argParts.length > 1 && !argParts[1].isEmpty()) {
                filterQuery.put("country", argParts[1].trim());
            }

            query.put("query_filter", filterQuery);

            if (this.searchType == Enums.Search.PLAY_GOLF) {
                // Only PLAY_GOLF asks for scorecards alongside the courses.
                query.put("with", "scorecard");
            }

            JSONObject response = ServerApi.requestJsonWithBody(1, ApiUrls.golfcourseSearchUrl(), query, logTag);

            // A task cancelled during the request returns null without parsing.
            if (isCancelled()) {
                return null;
            }

            return parseCourseList(response, this.courseMap, this.scorecardMap, searchType);

        } catch (Exception e) {
            Logger4.error(logTag, "Handled - sendSearch:" + e, e);
        }
        return null;
    }

    /**
     * Any exception while parsing or reading the cache is logged and returns null.
     */
    public static CourseSearchResult parseCourseList(JSONObject response, MyLongSparseArray map, MyLongSparseArray scoreCards, Enums.Search searchType) {
        try {
            ArrayList courses;
            MyLinkedHashMap courseMap = GolfcourseJsonParser.parseNearbyCourses(response);
            new StringBuilder().append("Course size: ").append(courseMap.size());
            // With no caller map, the freshly parsed scorecards become the returned map.
            if (scoreCards == null) {
                scoreCards = Scorecard.parseAll(response);
            } else {
                scoreCards.addAll(Scorecard.parseAll(response));
            }

            MyLongSparseArray favouritesOrDownloadedMap;
            if (searchType == Enums.Search.COURSE_MANAGEMENT) {
                // In COURSE_MANAGEMENT, courses in the cached map are DOWNLOADED and others
                // DOWNLOAD; a null cache counts as empty.
                favouritesOrDownloadedMap = ObjectCache.loadLongSparseArrayAll();
                if (favouritesOrDownloadedMap == null) {
                    favouritesOrDownloadedMap = new MyLongSparseArray(0);
                }
                courses = new ArrayList(courseMap.size());
                MyLongSparseArray finalFavouritesOrDownloadedMap = favouritesOrDownloadedMap;
                Streams.ofIterator(courseMap.iterator()).forEach(nearByGolfCourse -> classifyCourse(searchType, finalFavouritesOrDownloadedMap, courses, (NearByGolfCourse) nearByGolfCourse));
            } else {
                // Other modes pass an empty map, and classifyCourse gives every course NOTHING
                // without reading it.
                favouritesOrDownloadedMap = new MyLongSparseArray(0);
                courses = new ArrayList(courseMap.size());
                MyLongSparseArray finalFavouritesOrDownloadedMap = favouritesOrDownloadedMap;
                Streams.ofIterator(courseMap.iterator()).forEach(nearByGolfCourse -> classifyCourse(searchType, finalFavouritesOrDownloadedMap, courses, (NearByGolfCourse) nearByGolfCourse));
            }

            ArrayList filteredNewCourses = new ArrayList();
            // With courses in map (those already picked), only the others are listed.
            if (map != null && !map.isEmpty()) {
                // Kept items are copied out in order, then the list is cleared and refilled. With
                // a null or empty map, filteredNewCourses stays empty and courses is left as is.
                Streams.ofList(courses).forEach(item -> filterNewCourse(map, filteredNewCourses, (CourseListAdapter.CourseItem) item));
                courses.clear();
            }
            courses.addAll(filteredNewCourses);
            return new CourseSearchResult(courses, scoreCards);
        } catch (Exception e) {
            Logger4.error(logTag, "Handled - ParseGolfCourseListAsync:" + e, e);
        }
        return null;
    }

    /**
     * Appends one item per course; the map is consulted only in COURSE_MANAGEMENT mode.
     */
    public static void classifyCourse(Enums.Search searchType, MyLongSparseArray map, ArrayList courses, NearByGolfCourse nearByGolfCourse) {
        CourseListAdapter.DownloadState downloadState;
        CourseListAdapter.DownloadState nothingState = CourseListAdapter.DownloadState.NOTHING;
        if (searchType == Enums.Search.COURSE_MANAGEMENT) {
            downloadState = map.containsKey(nearByGolfCourse.id) ? CourseListAdapter.DownloadState.DOWNLOADED : CourseListAdapter.DownloadState.DOWNLOAD;
        } else {
            downloadState = nothingState;
        }
        courses.add(new CourseListAdapter.CourseItem(nearByGolfCourse, downloadState));
    }

    /**
     * Keeps an item only when the map has no entry for its course id.
     */
    public static void filterNewCourse(MyLongSparseArray map, ArrayList filteredNewCourses, CourseListAdapter.CourseItem courseItem) {
        if (((Golfcourse) map.get(courseItem.course.id)) == null) {
            filteredNewCourses.add(courseItem);
        }
    }

    /**
     * Parses a response without an exclusion map, so every course is kept and scorecards go into a
     * new map.
     */
    public static CourseSearchResult parseCourses(JSONObject response, Enums.Search searchType) {
        return parseCourseList(response, null, null, searchType);
    }

    @Override
    public Object doInBackground(Object[] objArr) {
        // The single query string is passed on as a one-element varargs array.
        return search((String) objArr[0]);
    }

}
