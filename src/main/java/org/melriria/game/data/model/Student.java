/*
 * Models a coach's student and turns server JSON into a map of students keyed by id. parseResult
 * reads the value under one key, either an array of student objects or an object whose members are
 * students. It feeds each entry through JsonUtils and puts the results in insertion order.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.Iterator;

import org.melriria.game.data.model.object.MyLinkedHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.JsonUtils;
import unnamed.Logger4;

public class Student extends LazyParcelable implements Serializable {

    private static final long serialVersionUID = 2969337740372030312L;

    private static final String TAG = AppUtils.getClassName(Student.class);

    public static final LazyParcelable.Creator<Student> CREATOR = new LazyParcelable.Creator<Student>(Student.class);

    public long id;

    public long user_id;

    public String fullname;

    public double handicap;

    public long coach_id;

    public int favorite;

    public LastPlayed last_played = new LastPlayed();

    public Coach coach = new Coach();

    public static MyLinkedHashMap<Long, Student> parseResult(JSONObject o)
    {
        // Uses "student" as the key.
        return parseResult(o, "student");
    }

    public static MyLinkedHashMap<Long, Student> parseResult(JSONObject o, String key)
    {
        MyLinkedHashMap<Long, Student> tmp_list = new MyLinkedHashMap<Long, Student>();

        try
        {
            // optJSONArray returns null rather than throwing when the value is absent or not an
            // array, which routes that case to the object branch.
            JSONArray array = o.optJSONArray(key);
            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    Student tmp = Student.parseString(array.getJSONObject(i).toString());
                    tmp_list.put(tmp.id, tmp);
                }
            }
            else
            {
                // When the key holds neither an array nor an object, nearby_map is null. The call
                // below then throws, and the exception is caught and logged, giving an empty map.
                // A failure partway through keeps the students already put.
                JSONObject nearby_map = o.optJSONObject(key);

                Iterator<String> keys = nearby_map.keys();

                while (keys.hasNext())
                {
                    Student tmp = Student.parseString(nearby_map.getJSONObject(keys.next()).toString());
                    tmp_list.put(tmp.id, tmp);
                }
            }
        }
        catch (Exception ex)
        {
            Logger4.logWarning(TAG, "Handled - parseResult:" + ex, ex);

        }

        return tmp_list;
    }

    private static Student parseString(String s)
    {
        return JsonUtils.parseString(s, Student.class);
    }

}
