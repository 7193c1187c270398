// Stand-in for the native AMT library (libamt, reached through JNI), which is not to be had:
// the round's automatic hole tracking. It keeps each hole's areas (WKT), par, stroke index and pin,
// the round's shots and the player's last location; decides the hole from the location unless a
// hole is locked; numbers shots per hole and in the round, marks those on the green as putts, and
// records every shot and pin change for the app to read back. The method names are those the app
// calls.
package com.torririo.amtlib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import unnamed.Gender;
import unnamed.Logger.LogLevel;

public class AndroidRoundManager {
    private static final byte GREEN = 1, TEE = 2;

    private final int scorecardId;
    private final short holeCount;
    private long roundId;
    private final Map<Short, List<GeofencePolygon>> areas = new HashMap<>();
    private final Map<Short, Byte> pars = new HashMap<>();
    private final Map<Short, Integer> strokeIndexes = new HashMap<>();
    private final Map<Short, AMTJNI.PinData> pins = new HashMap<>();
    private final List<AMTJNI.ShotData> shots = new ArrayList<>();
    private final List<AMTJNI.ChangeData> changes = new ArrayList<>();
    private final List<LogMessage> log = new ArrayList<>();
    private final long shotsPointer = AMTJNI.put(shots);
    private short currentHole = 1;
    private boolean holeLocked;
    private boolean finished;
    private double lastLat = Double.NaN, lastLng = Double.NaN;
    private long lastTime;

    public AndroidRoundManager(int scorecardId, short holeCount) {
        this.scorecardId = scorecardId;
        this.holeCount = holeCount;
        log(LogLevel.INFO, "round manager for scorecard " + scorecardId + ", " + holeCount + " holes");
    }

    private void log(LogLevel level, String text) {
        log.add(new LogMessage(level, text));
    }

    /** Sets the app's id of the round. */
    public void z(long roundId) {
        this.roundId = roundId;
    }

    /** Adds an area of a hole; gfcId tells its kind (0 the whole hole, 1 green, 2 tee ...). */
    public void a(short hole, byte gfcId, String wkt) {
        try {
            areas.computeIfAbsent(hole, h -> new ArrayList<>()).add(GeofencePolygon.parse(hole, gfcId, wkt));
        } catch (RuntimeException e) {
            log(LogLevel.WARN, "bad polygon for hole " + hole + ": " + e);
        }
    }

    /** Sets a hole's par. */
    public void x(short hole, byte par) {
        pars.put(hole, par);
    }

    /** Sets a hole's stroke index. */
    public void w(short hole, int strokeIndex) {
        strokeIndexes.put(hole, strokeIndex);
    }

    /** Places a hole's pin. */
    public void q(short hole, double lat, double lng, PinPlacement.a source) {
        AMTJNI.PinData pin = new AMTJNI.PinData();
        pin.hole = hole;
        pin.lat = lat;
        pin.lng = lng;
        pin.time = System.currentTimeMillis();
        pin.source = source;
        pins.put(hole, pin);
        changes.add(new AMTJNI.ChangeData(RoundChange.RoundChangeType.PIN_MOVED.getValue(), null, pin));
    }

    /** Makes the hole current and keeps it so until C(). */
    public void A(short hole) {
        if (hole >= 1 && hole <= holeCount) {
            currentHole = hole;
            holeLocked = true;
        }
    }

    /** Lets the location decide the hole again. */
    public void C() {
        holeLocked = false;
    }

    public boolean o() {
        return holeLocked;
    }

    public short i() {
        return currentHole;
    }

    /** The id of the next change; f(id) gives the changes from there on. */
    public int d() {
        return changes.size();
    }

    public RoundChangeList f(int startChangeId) {
        int from = Math.max(0, Math.min(startChangeId, changes.size()));
        return new RoundChangeList(AMTJNI.newList(changes.subList(from, changes.size())), true);
    }

    public Round u() {
        return new Round(shotsPointer, false);
    }

    /** Takes a location; one older than the last is refused. */
    public boolean D(double lat, double lng, long time) {
        if (time < lastTime) {
            return false;
        }
        lastLat = lat;
        lastLng = lng;
        lastTime = time;
        return true;
    }

    private short holeAt(double lat, double lng) {
        short found = 0;
        for (Map.Entry<Short, List<GeofencePolygon>> e : areas.entrySet()) {
            for (GeofencePolygon p : e.getValue()) {
                if (p.contains(lat, lng)) {
                    if (e.getKey() == currentHole) {
                        return currentHole;
                    }
                    if (found == 0 || e.getKey() < found) {
                        found = e.getKey();
                    }
                }
            }
        }
        return found;
    }

    private boolean onGreen(short hole, double lat, double lng) {
        List<GeofencePolygon> list = areas.get(hole);
        if (list != null) {
            for (GeofencePolygon p : list) {
                if (p.gfcId == GREEN && p.contains(lat, lng)) return true;
            }
        }
        return false;
    }

    /** Decides the hole from the last location, unless a hole is locked. */
    public void j() {
        if (holeLocked || Double.isNaN(lastLat)) {
            return;
        }
        short hole = holeAt(lastLat, lastLng);
        if (hole != 0 && hole != currentHole) {
            log(LogLevel.INFO, "hole " + currentHole + " -> " + hole);
            currentHole = hole;
        }
    }

    /** Numbers the shots of each hole and of the round in play order. */
    private void renumber() {
        Map<Short, Short> perHole = new HashMap<>();
        short round = 0;
        for (AMTJNI.ShotData s : shots) {
            if (s.removed) continue;
            short n = (short) (perHole.getOrDefault(s.hole, (short) 0) + 1);
            perHole.put(s.hole, n);
            s.holeSequence = n;
            s.roundSequence = ++round;
        }
    }

    private AMTJNI.ShotData byUuid(String uuid) {
        for (AMTJNI.ShotData s : shots) {
            if (s.uuid != null && s.uuid.equals(uuid)) return s;
        }
        return null;
    }

    private void changed(int type, AMTJNI.ShotData s) {
        changes.add(new AMTJNI.ChangeData(type, s, null));
    }

    /** Adds a shot on the hole it lies in (else the current one). */
    public void B(Shot shot) {
        AMTJNI.ShotData s = (AMTJNI.ShotData) AMTJNI.get(shot.nativePointer);
        short hole = s.holeConfirmed && s.hole != 0 ? s.hole : holeAt(s.lat, s.lng);
        s.hole = hole != 0 ? hole : currentHole;
        s.putt = onGreen(s.hole, s.lat, s.lng);
        shots.add(s);
        renumber();
        changed(RoundChange.RoundChangeType.SHOT_ADDED.getValue(), s);
    }

    /** Puts a shot on a hole at a zero-based place among its shots, replacing one with its uuid. */
    public ShotHandle n(short hole, short sequence, Shot shot) {
        AMTJNI.ShotData s = (AMTJNI.ShotData) AMTJNI.get(shot.nativePointer);
        AMTJNI.ShotData old = byUuid(s.uuid);
        if (old != null) {
            shots.remove(old);
        }
        s.hole = hole;
        s.putt = onGreen(hole, s.lat, s.lng);
        int at = shots.size(), seen = 0;
        for (int k = 0; k < shots.size(); k++) {
            AMTJNI.ShotData o = shots.get(k);
            if (o.hole > hole || (o.hole == hole && !o.removed && seen++ == sequence)) {
                at = k;
                break;
            }
        }
        shots.add(at, s);
        renumber();
        changed((old != null ? RoundChange.RoundChangeType.SHOT_UPDATED : RoundChange.RoundChangeType.SHOT_ADDED).getValue(), s);
        return new ShotHandle(AMTJNI.put(s), true);
    }

    /** Takes over a shot's values for the shot with its uuid, on the given hole. */
    public void b(short hole, Shot shot) {
        AMTJNI.ShotData s = (AMTJNI.ShotData) AMTJNI.get(shot.nativePointer);
        AMTJNI.ShotData old = byUuid(s.uuid);
        if (old == null) {
            log(LogLevel.WARN, "edit of unknown shot " + s.uuid);
            return;
        }
        shots.set(shots.indexOf(old), s);
        s.hole = hole;
        s.putt = onGreen(hole, s.lat, s.lng);
        renumber();
        changed(RoundChange.RoundChangeType.SHOT_UPDATED.getValue(), s);
    }

    public void s(String uuid) {
        AMTJNI.ShotData s = byUuid(uuid);
        if (s != null && !s.removed) {
            s.removed = true;
            renumber();
            changed(RoundChange.RoundChangeType.SHOT_REMOVED.getValue(), s);
        }
    }

    public void m(Shot shot) {
        s(((AMTJNI.ShotData) AMTJNI.get(shot.nativePointer)).uuid);
    }

    /** Marks whether a shot's hole is settled, so that hole changes leave it where it is. */
    public void y(String uuid, boolean flag) {
        AMTJNI.ShotData s = byUuid(uuid);
        if (s != null) {
            s.holeConfirmed = flag;
            changed(RoundChange.RoundChangeType.SHOT_UPDATED.getValue(), s);
        }
    }

    /** Moves a shot. */
    public void r(String uuid, double lat, double lng) {
        AMTJNI.ShotData s = byUuid(uuid);
        if (s != null) {
            s.lat = lat;
            s.lng = lng;
            s.putt = onGreen(s.hole, lat, lng);
            changed(RoundChange.RoundChangeType.SHOT_UPDATED.getValue(), s);
        }
    }

    /** Sets a shot's time. */
    public void e(String uuid, long time) {
        AMTJNI.ShotData s = byUuid(uuid);
        if (s != null) {
            s.time = time;
            changed(RoundChange.RoundChangeType.SHOT_UPDATED.getValue(), s);
        }
    }

    /** Sets a shot's club kind, the player's club and the penalty. */
    public void c(String uuid, byte equipmentSubtypeId, int userEquipmentId, byte penalty, boolean confirmed) {
        AMTJNI.ShotData s = byUuid(uuid);
        if (s != null) {
            s.equipmentSubtypeId = equipmentSubtypeId;
            s.userEquipmentId = userEquipmentId;
            s.penalty = penalty;
            s.holeConfirmed = s.holeConfirmed || confirmed;
            changed(RoundChange.RoundChangeType.SHOT_UPDATED.getValue(), s);
        }
    }

    /** The club tags of shots whose club is not known yet. */
    public TagIdentifierList p() {
        LinkedHashSet<String> tags = new LinkedHashSet<>();
        for (AMTJNI.ShotData s : shots) {
            if (s.tag != null && s.userEquipmentId == 0) tags.add(s.tag);
        }
        return new TagIdentifierList(AMTJNI.newList(new ArrayList<>(tags)), true);
    }

    /** Gives the shots taken with a tag their club kind. */
    public void t(TagIdentifier tag, byte equipmentSubtypeId) {
        String wanted = tag.toString();
        for (AMTJNI.ShotData s : shots) {
            if (wanted.equals(s.tag)) {
                s.equipmentSubtypeId = equipmentSubtypeId;
                changed(RoundChange.RoundChangeType.SHOT_UPDATED.getValue(), s);
            }
        }
    }

    /** Ends the round: no hole changes after it. */
    public void v() {
        finished = true;
        holeLocked = true;
        log(LogLevel.INFO, "round " + roundId + " finished");
    }

    /** Forgets all shots. */
    public void g() {
        shots.clear();
    }

    /** A summary of the state, for the log. */
    public String l() {
        int live = 0;
        for (AMTJNI.ShotData s : shots) if (!s.removed) live++;
        return "round=" + roundId + ",scorecard=" + scorecardId + ",hole=" + currentHole + ",locked=" + holeLocked
                + ",finished=" + finished + ",shots=" + live + ",par=" + pars.get(currentHole) + ",si=" + strokeIndexes.get(currentHole);
    }

    /** The next log line; one whose b() is true when there is none. */
    public LogMessage E() {
        return log.isEmpty() ? new LogMessage(null, null) : log.remove(0);
    }

    /**
     * Snaps a point to the hole's tee: the tee area holding it, else the nearest tee area's
     * centre; null when the hole has no tee.
     */
    public GeofencePolygon h(short hole, LatLng point, Gender gender) {
        List<GeofencePolygon> list = areas.get(hole);
        if (list == null) return null;
        GeofencePolygon nearest = null;
        double best = Double.MAX_VALUE;
        for (GeofencePolygon p : list) {
            if (p.gfcId != TEE) continue;
            if (p.contains(point.getLatitude(), point.getLongitude())) return p.snappedTo(point);
            LatLng c = p.centroid();
            double d = Math.hypot(c.getLatitude() - point.getLatitude(), c.getLongitude() - point.getLongitude());
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        return nearest == null ? null : nearest.snappedTo(nearest.centroid());
    }
}
