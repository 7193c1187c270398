/*
 * Fetches one page of students using paging, sort and favourite arguments. It bundles the
 * students, the paging info, and the users and courses listed under the answer's "related" object
 * into one StudentAdapterData. StudentField maps the numeric sort argument to a server column and
 * a direction.
 */
package org.melriria.game.async;

import org.json.JSONObject;

import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.ResultSetInfo;
import org.melriria.game.data.model.Student;
import org.melriria.game.data.model.StudentAdapterData;

import unnamed.DataCallback;
import unnamed.ListenerTask;
import unnamed.Logger4;
import unnamed.ServerApi;
import unnamed.SparseUserParser;

/**
 * Loads one page of the coach's students. Arguments: page size, offset, sort column (a
 * StudentField ordinal) and 1 for favourites only.
 */
public class StudentListAsync extends ListenerTask<Long, Void, StudentAdapterData> {

    public static final String TAG = "org.melriria.game.async.StudentListAsync";

    /** The columns a student list sorts by; the ordinal travels as the sort argument. */
    public enum StudentField {
        /**
         * The constants' order is what the sort argument means, so reordering them changes which
         * column an existing ordinal picks.
         */
        FULLNAME("fullname", true),
        HANDICAP("handicap", true),
        LAST_PLAYED_GOLFCOURSE_NAME("last_played.golfcourse_name", true),
        LAST_PLAYED_SCORE("last_played.score", true),
        /**
         * The only descending column, and the fallback for an unknown ordinal.
         */
        LAST_PLAYED_VALIDTIME_START_UTC_TIMESTAMP("last_played.validtime_start_utc_timestamp", false);

        public final String column;
        public final boolean ascending;

        StudentField(String column, boolean ascending) {
            this.column = column;
            this.ascending = ascending;
        }

        /** The server's column for an ordinal; an unknown one sorts by last played. */
        public static String columnName(int ordinal) {
            return forOrdinal(ordinal).column;
        }

        public static StudentField forOrdinal(int ordinal) {
            StudentField[] fields = values();
            return ordinal >= 0 && ordinal < fields.length ? fields[ordinal] : LAST_PLAYED_VALIDTIME_START_UTC_TIMESTAMP;
        }
    }

    public StudentListAsync(DataCallback callback) {
        super(callback, TAG);
    }

    @Override
    public StudentAdapterData doInBackground(Long... params) {
        // Missing arguments default to 20 rows, offset 0, last-played sort and no favourite
        // filter. For example, (50, 100, 1) asks for 50 students from offset 100, sorted by
        // handicap ascending.
        long limit = params.length > 0 ? params[0] : 20;
        long offset = params.length > 1 ? params[1] : 0;
        StudentField field = StudentField.forOrdinal(params.length > 2 ? params[2].intValue() : -1);
        int favorite = params.length > 3 ? params[3].intValue() : 0;
        try {
            JSONObject body = ServerApi.fetchStudentList(limit, offset, field.column, field.ascending, favorite, TAG);
            // A missing answer or a cancel yields null, as does any exception below.
            if (body == null || isCancelled()) {
                return null;
            }
            JSONObject related = body.optJSONObject("related");
            // Without related data, the user and course maps are parsed from an empty object
            // rather than skipped.
            if (related == null) {
                related = new JSONObject();
            }
            return new StudentAdapterData(Student.parseResult(body, "objects"), ResultSetInfo.parseResponse(body),
                    SparseUserParser.parseUserMap(related), Golfcourse.parseResultAsMap(related));
        } catch (Exception e) {
            Logger4.logError(TAG, "Handled - doInBackground:" + e);
            return null;
        }
    }
}
