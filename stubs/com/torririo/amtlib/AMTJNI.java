// Stand-in for the native AMT library (libamt, reached through JNI), which is not to be had:
// the JNI entry points that the library's Java wrappers call, served from plain Java objects.
// A "pointer" is a key into a table of those objects; deleting one only drops the key.
package com.torririo.amtlib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps every object the wrappers handle in one synchronized static table, keyed by a counter that
 * starts at 1 and only grows, so keys are never reused. Each call that hands back a pointer
 * (`Shot_uuid`, `Shot_toJson`, `Round_shotByUUID`, `RoundChange_shot`, the list getters) adds a
 * new key for the same Java object. That entry stays until its matching `delete_` call. In SWIG
 * bindings, `delete_` functions free the C++ object. Here they only drop one key, so the object
 * stays reachable through any other key that refers to it.
 */
public final class AMTJNI {
    private static final Map<Long, Object> OBJECTS = new HashMap<>();
    private static long next = 1;

    private AMTJNI() {
    }

    /** Something with a place and a time. */
    static class PointData {
        double lat, lng;
        long time;
    }

    static final class ShotData extends PointData {
        byte equipmentSubtypeId;
        short hole, holeSequence, roundSequence, sourceBitValue;
        byte penalty;
        boolean putt, removed, holeConfirmed, deduplication;
        int userEquipmentId;
        String tag, uuid;
        boolean flag;

        String toJson() {
            return "{\"uuid\":\"" + uuid + "\",\"hole\":" + hole + ",\"hole_seq\":" + holeSequence + ",\"round_seq\":" + roundSequence
                    + ",\"lat\":" + lat + ",\"lng\":" + lng + ",\"time\":" + time + ",\"club\":" + equipmentSubtypeId
                    + ",\"penalty\":" + penalty + ",\"putt\":" + putt + ",\"removed\":" + removed + "}";
        }
    }

    static final class PinData extends PointData {
        short hole;
        PinPlacement.a source;
    }

    static final class ChangeData {
        final int type;
        final ShotData shot;
        final PinData pin;

        ChangeData(int type, ShotData shot, PinData pin) {
            this.type = type;
            this.shot = shot;
            this.pin = pin;
        }
    }

    static synchronized long put(Object o) {
        long p = next++;
        OBJECTS.put(p, o);
        return p;
    }

    static synchronized Object get(long pointer) {
        return OBJECTS.get(pointer);
    }

    private static synchronized void delete(long pointer) {
        OBJECTS.remove(pointer);
    }

    private static ShotData shot(long p) {
        return (ShotData) get(p);
    }

    public static int MALE_get() { return 0; }
    public static int FEMALE_get() { return 1; }
    public static int RoundChange_NONE_get() { return 0; }

    public static long new_Shot__SWIG_4(long time, double latitude, double longitude, byte equipmentSubtypeId) {
        ShotData s = new ShotData();
        s.time = time;
        s.lat = latitude;
        s.lng = longitude;
        s.equipmentSubtypeId = equipmentSubtypeId;
        s.uuid = UUID.randomUUID().toString();
        return put(s);
    }

    public static long Shot_SWIGUpcast(long p) { return p; }
    public static void delete_Shot(long p) { delete(p); }
    public static int Shot_equipmentSubtypeId(long p, Shot s) { return shot(p).equipmentSubtypeId; }
    public static short Shot_holeNumber(long p, Shot s) { return shot(p).hole; }
    public static short Shot_holeSequenceNumber(long p, Shot s) { return shot(p).holeSequence; }
    public static short Shot_roundSequenceNumber(long p, Shot s) { return shot(p).roundSequence; }
    public static byte Shot_penalty(long p, Shot s) { return shot(p).penalty; }
    public static boolean Shot_puttShot(long p, Shot s) { return shot(p).putt; }
    public static boolean Shot_removed(long p, Shot s) { return shot(p).removed; }
    public static int Shot_userEquipmentId(long p, Shot s) { return shot(p).userEquipmentId; }
    public static void Shot_setDeduplication(long p, Shot s, boolean v) { shot(p).deduplication = v; }
    public static void Shot_setHoleConfirmed(long p, Shot s, boolean v) { shot(p).holeConfirmed = v; }
    public static void Shot_setPenalty(long p, Shot s, byte v) { shot(p).penalty = v; }
    public static void Shot_setSourceBitValue(long p, Shot s, short v) { shot(p).sourceBitValue = v; }
    public static void Shot_setUserEquipmentId(long p, Shot s, int v) { shot(p).userEquipmentId = v; }
    public static void Shot_setTagIdentifier(long p, Shot s, long tag, TagIdentifier t) { shot(p).tag = (String) get(tag); }
    public static void Shot_setUuid(long p, Shot s, long uuid, ShotUUID u) { shot(p).uuid = (String) get(uuid); }
    public static long Shot_uuid(long p, Shot s) { return put(shot(p).uuid); }
    public static long Shot_toJson(long p, Shot s) { return put(shot(p).toJson()); }

    public static long new_ShotUUID__SWIG_3(String uuid) { return put(uuid); }
    public static long ShotUUID_random() { return put(UUID.randomUUID().toString()); }
    public static String ShotUUID_toString(long p, ShotUUID u) { return (String) get(p); }
    public static void delete_ShotUUID(long p) { delete(p); }

    public static long new_TagIdentifier__SWIG_2(String tag) { return put(tag); }
    public static String TagIdentifier_toString(long p, TagIdentifier t) { return (String) get(p); }
    public static void delete_TagIdentifier(long p) { delete(p); }

    public static String json_toString(long p, json j) { return (String) get(p); }
    public static void delete_json(long p) { delete(p); }

    public static boolean ShotHandle_isValid(long p, ShotHandle h) { return get(p) != null; }
    public static long ShotHandle_uuid(long p, ShotHandle h) { return put(((ShotData) get(p)).uuid); }
    public static void delete_ShotHandle(long p) { delete(p); }

    @SuppressWarnings("unchecked")
    private static List<ShotData> roundShots(long p) {
        return (List<ShotData>) get(p);
    }

    public static short Round_shotCount(long p, Round r) {
        short n = 0;
        for (ShotData s : roundShots(p)) if (!s.removed) n++;
        return n;
    }

    /** The shot with the uuid, or an empty shot (hole 0) when there is none. */
    public static long Round_shotByUUID(long p, Round r, long uuid, ShotUUID u) {
        String wanted = (String) get(uuid);
        for (ShotData s : roundShots(p)) {
            if (s.uuid != null && s.uuid.equals(wanted)) return put(s);
        }
        return put(new ShotData());
    }

    public static void delete_Round(long p) { delete(p); }

    @SuppressWarnings("unchecked")
    private static List<Object> list(long p) {
        return (List<Object>) get(p);
    }

    public static long RoundChangeList_size(long p, RoundChangeList l) { return list(p).size(); }
    public static long RoundChangeList_get(long p, RoundChangeList l, int pos) { return put(list(p).get(pos)); }
    public static void delete_RoundChangeList(long p) { delete(p); }
    public static long TagIdentifierList_size(long p, TagIdentifierList l) { return list(p).size(); }
    public static long TagIdentifierList_get(long p, TagIdentifierList l, int pos) { return put(list(p).get(pos)); }
    public static void delete_TagIdentifierList(long p) { delete(p); }

    public static int RoundChange_type(long p, RoundChange c) { return ((ChangeData) get(p)).type; }
    public static long RoundChange_shot(long p, RoundChange c) {
        ShotData s = ((ChangeData) get(p)).shot;
        return put(s != null ? s : new ShotData());
    }
    public static long RoundChange_pin(long p, RoundChange c) {
        PinData pin = ((ChangeData) get(p)).pin;
        return put(pin != null ? pin : new PinData());
    }
    public static void delete_RoundChange(long p) { delete(p); }

    static long newList(List<?> items) {
        return put(new ArrayList<Object>(items));
    }
}
