/*
 * Turns a web-service JSON response into Shot objects, either as a MultiKeyMap keyed by shot id
 * and temp id or as a flat list. Both methods first read the temp_id_mapping of the first entry
 * under "round" into a map from server id to temp id. They then walk every numeric key under
 * "shot", parse each array element with Shot.parseString and set its uuid from that map. TAG is
 * set once from the class name when the class loads.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.melriria.game.data.model.Shot;
import org.melriria.game.data.model.object.MultiKeyMap;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ShotParser {
    public static final ShotParser INSTANCE = new ShotParser();
    public static final String TAG;

    /**
     * Any exception inside the outer try is logged, and the returned map holds whatever shots were
     * added before the failure; parse errors do not reach the caller.
     */
    public final MultiKeyMap parseShotMap(JSONObject wsResponse) {
        Preconditions4.checkNotNullParameter(wsResponse, "wsResponse");
        MultiKeyMap shotMap = new MultiKeyMap<>();
        try {
            Map idMapping = new HashMap();
            // Mapping failures stay inside this block. For example, an empty "round" object makes
            // roundKeys.next() throw NoSuchElementException, which resets idMapping to empty, so
            // shots still parse with uuid "0".
            try {
                JSONObject rounds = wsResponse.optJSONObject("round");
                if(rounds != null) {
                    Iterator roundKeys = rounds.keys();
                    // Only the first round key is read; mappings under any further round keys are
                    // ignored.
                    JSONObject round = rounds.optJSONObject((String)roundKeys.next());
                    if(round != null) {
                        Preconditions4.checkNotNullExpressionValue(round, "optJSONObject(iter.next())");
                        JSONObject tempIdMappingjson = round.optJSONObject("temp_id_mapping");
                        if(tempIdMappingjson != null) {
                            Preconditions4.checkNotNullExpressionValue(tempIdMappingjson, "optJSONObject(\"temp_id_mapping\")");
                            idMapping = new HashMap(tempIdMappingjson.length());
                            Iterator mappings = tempIdMappingjson.keys();
                            while(mappings.hasNext()) {
                                String tempId = (String)mappings.next();
                                String serverId = tempIdMappingjson.getString(tempId);
                                Preconditions4.checkNotNullExpressionValue(serverId, "mapping.getString(key)");
                                Preconditions4.checkNotNullExpressionValue(tempId, "key");
                                // The mapping is stored reversed. JSON {"17": "305"} gives
                                // idMapping "305" -> "17", so a shot with id 305 later gets uuid
                                // "17".
                                idMapping.put(serverId, tempId);
                            }
                        }
                    }
                }
            }
            catch(Exception e) {
                idMapping = new HashMap();
            }

            JSONObject parsedShots = wsResponse.optJSONObject("shot");
            if(parsedShots != null) {
                Iterator keys = parsedShots.keys();
                Logger2.debugDefault(ShotParser.TAG, "" + parsedShots.length() + " shots", null, 4, null);
                while(keys.hasNext()) {
                    String key = (String)keys.next();
                    Preconditions4.checkNotNullExpressionValue(key, "key");
                    // Keys under "shot" that are not numeric are skipped with their arrays.
                    if(UnitUtils.isNumeric(key)) {
                        JSONArray jsonArrayShots = parsedShots.optJSONArray(key);
                        if(jsonArrayShots != null) {
                            int length = jsonArrayShots.length();
                            for(int k = 0; k < length; ++k) {
                                // optJSONObject yields null for a non-object element. Its toString
                                // then throws NullPointerException, which the outer catch logs,
                                // ending the parse.
                                JSONObject jsonShot = jsonArrayShots.optJSONObject(k);
                                Shot parsedShot = Shot.parseString(jsonShot.toString());
                                Preconditions4.checkNotNull(parsedShot);
                                long id = parsedShot.id;
                                String uuid = (String)idMapping.get(String.valueOf(id));
                                // A shot id absent from idMapping, or mapped to an empty string,
                                // gets uuid "0".
                                if(TextUtils.isEmpty(uuid)) {
                                    uuid = "0";
                                }

                                parsedShot.uuid = uuid;
                                // Long.valueOf needs a numeric uuid. A temp id such as "a1" throws
                                // NumberFormatException, which the catch below handles, so that
                                // shot and all later ones are left out.
                                shotMap.put(parsedShot.id, Long.valueOf(parsedShot.uuid), parsedShot);
                            }
                        }
                    }
                }
            }

            return shotMap;
        }
        catch(Exception e) {
            Logger2.error(ShotParser.TAG, "JSONException", e);
            return shotMap;
        }
    }

    /**
     * Unlike parseShotMap, only the mapping step is guarded here. A failure while walking the
     * shots, such as a null array element, propagates to the caller. The uuid stays a string and
     * is never converted to a number.
     */
    public final ArrayList<Shot> parseShots(JSONObject wsResponse) {
        Preconditions4.checkNotNullParameter(wsResponse, "wsResponse");
        ArrayList shots = new ArrayList();
        Map idMapping = new HashMap();
        try {
            JSONObject rounds = wsResponse.optJSONObject("round");
            if(rounds != null) {
                Iterator roundKeys = rounds.keys();
                JSONObject roundMappingIds = rounds.optJSONObject((String)roundKeys.next());
                if(roundMappingIds != null) {
                    Preconditions4.checkNotNullExpressionValue(roundMappingIds, "optJSONObject(iter.next())");
                    JSONObject idWsMappingIds = roundMappingIds.optJSONObject("temp_id_mapping");
                    if(idWsMappingIds != null) {
                        Preconditions4.checkNotNullExpressionValue(idWsMappingIds, "optJSONObject(\"temp_id_mapping\")");
                        idMapping = new HashMap(idWsMappingIds.length());
                        Iterator mappingKeys = idWsMappingIds.keys();
                        while(mappingKeys.hasNext()) {
                            String tempId = (String)mappingKeys.next();
                            String serverId = idWsMappingIds.getString(tempId);
                            Preconditions4.checkNotNullExpressionValue(serverId, "mapping.getString(key)");
                            Preconditions4.checkNotNullExpressionValue(tempId, "key");
                            idMapping.put(serverId, tempId);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            // The fallback matches parseShotMap: any mapping error leaves every shot with uuid
            // "0".
            idMapping = new HashMap();
        }

        JSONObject allShots = wsResponse.optJSONObject("shot");
        if(allShots != null) {
            Iterator shotKeys = allShots.keys();
            while(shotKeys.hasNext()) {
                String category = (String)shotKeys.next();
                Preconditions4.checkNotNullExpressionValue(category, "key");
                if(UnitUtils.isNumeric(category)) {
                    JSONArray catShots = allShots.optJSONArray(category);
                    if(catShots != null) {
                        int shotLength = catShots.length();
                        for(int i2 = 0; i2 < shotLength; ++i2) {
                            JSONObject jsonShot = catShots.optJSONObject(i2);
                            Shot shot = Shot.parseString(jsonShot.toString());
                            Preconditions4.checkNotNull(shot);
                            long id = shot.id;
                            String buf = (String)idMapping.get(String.valueOf(id));
                            if(TextUtils.isEmpty(buf)) {
                                buf = "0";
                            }

                            shot.uuid = buf;
                            shots.add(shot);
                        }
                    }
                }
            }
        }

        return shots;
    }

    static {
        // The tag is computed once at class initialisation and is used for parseShotMap's logging.
        String className = AppUtils.getClassName(ShotParser.class);
        Preconditions4.checkNotNullExpressionValue(className, "makeLogTag(ShotListJsonNCursorFactory::class.java)");
        TAG = className;
    }
}
