/*
 * Serves the app's API from one JDK HttpServer on the loopback address and keeps every record as
 * JSON in db, a map of tables keyed by type and then by id, filled first from the seed file. serve
 * holds the server's lock for the whole dispatch, so the handlers share db, sessions, images and
 * nextId without further locking. dispatch handles the paths outside api/ and the batch call, then
 * route splits the path and passes each resource to its routes method. insert and avatar draw ids
 * from the one nextId counter, and group files each row of an answer under its type and id.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in for the app's own backend API server, which is not here (stubs/, named in the README).
 * It listens on a loopback port, keeps in memory what clients send, and answers from it in the
 * shapes that the app's parsers read: objects grouped by type and id ({"round":{"7":{..}}}), lists
 * also as "objects":[..] with "resultset_info" {total_size, offset, count, limit}. Courses with
 * their holes, equipment types, subtypes, manufacturers and model ranges come from seed.json
 * beside this file (read from stubs/backend/seed.json under the working directory).
 * <p>
 * Sessions: GET api/login with HTTP Basic credentials answers {session_id, user} ("user" is the
 * one user object here and in the signup answer) and sets the cookie "session_id"; every other
 * call except signup, validate, password reset, location search (the sign-up page's) and the log upload answers 401 without it.
 * While {@link #maintenance} is set every call answers 503.
 * <p>
 * Endpoints (under api/; ".json" suffixes are optional):
 * <ul>
 * <li>batch: POST api/ {"batch":[{method, relative_url, name, body}]} → [{status, body}] (no method:
 *   GET; "{{name.field}}" in a later item stands for that field of the named item's answer)
 * <li>account: login, logout, user/signup (errors: 400 {username:[..], email:[..], error}),
 *   user/validate?username&email → {username, email} (true = free), user (me), user/profile (JSON, or
 *   a multipart picture: the avatar, served under image/{id}.png; answers the user alone),
 *   user/password_reset?email|username (kept on the account), user/{name}/delete_account, user/mobile_device_token,
 *   user/coach_mode, user/coach_description, user/live1upgrade|live2upgrade, user/invite,
 *   invitation/activate, proco, proco/{code} (promo_status CODE_INVALID unless the code is in the
 *   "promo" table, seeded from seed.json; CODE_CLAIMED once another user has it)
 * <li>people: user/{id|name}/profile, user/search, user/recommended, user/{id}/follower|following,
 *   following (POST {user_id}, GET ?user_id=), following/{id} DELETE, user/{id}/branch_url
 * <li>feed: following/activity, user/{id}/activity, round/{id}/activity ("activity" arrays),
 *   activity/{id}/like|unlike (PUT; GET like: "activity_like" array), activity/{id}/comment,
 *   round/{id}/comment ("comment" arrays), activity/comment/{id} DELETE
 * <li>notifications: user/notification (GET list, PUT {mark_all_seen}), user/notification_override
 * <li>rounds: round (POST with holes and shots, GET list ?signed=), round/{id}, round/{id}/hole,
 *   round/{id}/shot (GET details: "shot" {hole id: [shots]}; PUT {insert, update, delete}; POST a device's shot),
 *   round/{id}/sign|unsign|notes|pin_position|branch_url, user/{id}/round, stats (GET ?user_id,
 *   GET ?with[]=stats_overview|stats_histogram|stats_approach_miss&user_id (insights), POST series), stats/club_performance?user_id&kde_int (distances per club, their median and
 *   density), scorecard/{id}, scorecard/{id}/polygon (with pins and the scorecard_id), hole/{id}/end
 * <li>courses: golfcourse/search (POST query_filter {city_or_name, country}),
 *   golfcourse/nearby?lat&lng, golfcourse/{id} (scorecards carry their hole_index and
 *   scorecard_tees_attribute lists), location/search?query
 * <li>coaching: coach (GET mine, POST {coach:{user_id}}), coach/{id} DELETE, coach/search,
 *   student, message/ (POST {subject, body, user_id} opens a topic), topic, topic/{id},
 *   topic/{id}/message, message/{id}
 * <li>challenges: challenge (list: a "challenge" array with the caller's "challenge_user" rows;
 *   POST with a body creates), challenge/{id} (GET, PUT, DELETE), challenge/{id}/user, invite,
 *   game, press, activity_feed, round, team, branch_url; team, team/{id}/user; a challenge
 *   answers its players (challenge_user with user_stats all/best and rank), challenge_game
 *   entries (one per team in a team challenge), and its teams with their team_user rows
 * <li>equipment: equipment_type, equipment_subtype, manufacturer, model_range, equipment,
 *   user_equipment, user_equipment/{id}, manufacturing_tag?tag_identifier=, user_tag_user_equipment,
 *   user/{id}/user_tag_user_equipment; any of these lists filters by fields given in the query
 * <li>ai: ai/weather?lat&lng ({data: {currently, hourly: {data: [24 hours]}}}, made from the place and
 *   the hour), ai/elevation/{hole index id} ({data: {geohash: metres}} along the hole),
 *   ai/distance-density/{user id} ({data: [{club, userId, mean, cov, weight}]} from the user's shots),
 *   ai/club-selection?scorecard_id&user_id (MessagePack: clubs and landing points for each hole from
 *   the user's clubs and their distances)
 * <li>uploads: host upload (JSON with scorecard_id: a round, answers {id}; else a device file:
 *   {success, data_file, data_stream}, processed at once), host upload/log, upload_trackway;
 *   data_file/{id}, data_stream (POST: a live round's stream), data_stream/{id} (POST chunk: the
 *   device file's "stream_data" part, kept under streams; PUT flush, DELETE end); firmware_download and host
 *   download/firmware (?hardware_revision&greater_than_version: the newer releases seeded from seed.json,
 *   newest first), their files under host firmware/{id}.bin
 * <li>shared links: link/{user|round|challenge}/{id} (the branch_url answers) redirect (302, Location) to that
 *   player's, round's or challenge's page on the share host
 * </ul>
 */
public final class BackendServer {
    /** Activity types as the app's feed tells them apart. */
    private static final int ROUND_ACTIVITY = 1, FOLLOW_ACTIVITY = 2, CHALLENGE_COMMENT_ACTIVITY = 3;
    private final HttpServer http;
    private final Map<String, TreeMap<Long, JSONObject>> db = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    /** Uploaded pictures (avatars) by id, served under image/{id}.png. */
    private final Map<Long, byte[]> images = new HashMap<>();
    /** The live rounds' device files by data stream, as their chunks brought them. */
    public final Map<Long, byte[]> streams = new java.util.concurrent.ConcurrentHashMap<>();
    /** The log uploads (host upload/log) as they came, multipart bodies with the zipped logs. */
    public final List<byte[]> logs = java.util.Collections.synchronizedList(new ArrayList<>());
    private long nextId = 1000;
    /** While set, every call answers 503 (the server is in maintenance). */
    public volatile boolean maintenance;

    private BackendServer(int port, String seedFile) throws IOException, JSONException {
        seed(new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on the given port (0: any free one) with stubs/backend/seed.json. */
    public static BackendServer start(int port) throws IOException, JSONException {
        return new BackendServer(port, "stubs/backend/seed.json");
    }

    /** The base address, ending with "/", that the app's setting "melriria.server" takes. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    private static final class Reply {
        final int status;
        final Object body;
        String cookie, location;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] raw = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            String query = ex.getRequestURI().getRawQuery();
            synchronized (this) {
                if (maintenance) {
                    reply = new Reply(503, new JSONObject().put("error", "maintenance"));
                } else {
                    reply = dispatch(ex.getRequestMethod(), path, query, raw, ex.getRequestHeaders().getFirst("Authorization"),
                            session(ex.getRequestHeaders().get("Cookie")));
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, "{\"error\":\"" + e.toString().replace("\"", "'") + "\"}");
        }
        byte[] out = reply.body instanceof byte[] ? (byte[]) reply.body : String.valueOf(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.body instanceof byte[] ? "application/x-msgpack" : "application/json; charset=utf-8");
        if (reply.cookie != null) ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
        if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Long session(List<String> cookies) {
        if (cookies == null) return null;
        for (String header : cookies)
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("session_id") && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private Reply dispatch(String method, String path, String query, byte[] raw, String auth, Long me) throws JSONException {
        if (path.equals("download/firmware")) return me == null ? unauthorized() : ok(firmware(query(query)));
        if (path.startsWith("firmware/")) {
            // A release's file, as its location_url names it (fetched without the session).
            JSONObject release = row("firmware_download", num(path.substring(9).replace(".bin", "")));
            return release == null ? notFound() : new Reply(200, release.getString("image").getBytes(StandardCharsets.US_ASCII));
        }
        if (path.startsWith("upload") || path.startsWith("download")) {
            if (me == null && !path.equals("upload/log")) return unauthorized();
            if (path.equals("upload/log")) logs.add(raw);
            if (!path.equals("upload")) return ok(new JSONObject().put("success", true).put("size", raw.length));
            JSONObject json = parseBody(raw);
            if (json.has("scorecard_id")) {
                // A round as JSON (holes and their shots), as a merge sends it.
                JSONObject round = createRound(json, me);
                return ok(group(new JSONObject().put("id", round.optLong("id")), "round", round));
            }
            // A device file: kept as a data file, processed at once, and a data stream for later chunks.
            JSONObject file = insert("data_file", new JSONObject().put("user_id", me).put("size", raw.length).put("processing_status_id", 10)
                    .put("file_processing_status", new JSONObject().put("name", "processed").put("display_name", "Processed")));
            JSONObject stream = insert("data_stream", new JSONObject().put("user_id", me).put("total_size", raw.length).put("data_file_id", file.optLong("id")));
            return ok(new JSONObject().put("success", true).put("data_file", file).put("data_stream", stream));
        }
        if (path.startsWith("image/")) {
            byte[] picture = images.get(num(path.substring(6).replace(".png", "")));
            return picture == null ? notFound() : new Reply(200, picture);
        }
        if (path.startsWith("link/")) {
            // A shared link (as branch_url answers it) redirects to the web page of what it names, on the share host.
            String[] s = path.split("/");
            JSONObject row = s.length > 2 ? row(s[1], num(s[2])) : null;
            if (row == null) return notFound();
            Reply r = new Reply(302, "");
            r.location = "https://www.sharing.example/" + (s[1].equals("user") ? "player/" + row.optString("username") : s[1].equals("challenge") ? "challenge/" + row.optLong("id")
                    : "user/" + row("user", row.optLong("user_id")).optString("username") + "/round/" + row.optLong("id") + "?source=link");
            return r;
        }
        if (!path.startsWith("api/")) return notFound();
        String rel = path.substring(4);
        JSONObject body = parseBody(raw);
        if (rel.isEmpty() && method.equals("POST") && body.has("batch")) {
            if (me == null) return unauthorized();
            JSONArray items = body.getJSONArray("batch"), out = new JSONArray();
            Map<String, JSONObject> named = new HashMap<>();
            for (int i = 0; i < items.length(); i++) {
                // "{{name.field}}" stands for a field of the answer to the earlier item of that name.
                JSONObject item = new JSONObject(resolve(items.getJSONObject(i).toString(), named));
                String url = item.getString("relative_url").replaceFirst("^/+", "");
                int q = url.indexOf('?');
                // An item without "method" is a GET.
                Reply r = route(item.optString("method", "GET"), q < 0 ? url : url.substring(0, q), query(q < 0 ? null : url.substring(q + 1)),
                        item.has("body") ? item.getJSONObject("body") : new JSONObject(), raw, null, me);
                JSONObject answer = r.body instanceof JSONObject ? (JSONObject) r.body : parseBody(String.valueOf(r.body).getBytes(StandardCharsets.UTF_8));
                if (item.has("name")) named.put(item.getString("name"), answer);
                out.put(new JSONObject().put("status", r.status).put("body", answer));
            }
            return new Reply(200, out);
        }
        return route(method, rel, query(query), body, raw, auth, me);
    }

    private static String resolve(String text, Map<String, JSONObject> named) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{\\{(\\w+)\\.(\\w+)}}").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            JSONObject answer = named.get(m.group(1));
            m.appendReplacement(out, answer == null ? "" : java.util.regex.Matcher.quoteReplacement(answer.optString(m.group(2))));
        }
        return m.appendTail(out).toString();
    }

    private static JSONObject parseBody(byte[] raw) {
        try {
            return raw.length == 0 ? new JSONObject() : new JSONObject(new String(raw, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null) return m;
        for (String p : q.split("&")) {
            if (p.isEmpty()) continue;
            String[] kv = p.split("=", 2);
            String k = URLDecoder.decode(kv[0], StandardCharsets.UTF_8), v = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            m.merge(k, v, (a, b) -> a + "," + b);
        }
        return m;
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static Reply notFound() {
        return new Reply(404, "{\"error\":\"not found\"}");
    }

    private static Reply unauthorized() {
        return new Reply(401, "{\"error\":\"unauthorized\"}");
    }

    private static Reply success() throws JSONException {
        return ok(new JSONObject().put("success", true));
    }

    // ---------------------------------------------------------------------------------------
    // Routes

    private Reply route(String method, String rel, Map<String, String> q, JSONObject body, byte[] raw, String auth, Long me) throws JSONException {
        String[] s = rel.replaceAll("/+$", "").replaceAll("\\.json$", "").split("/");
        for (int i = 0; i < s.length; i++) s[i] = s[i].replaceAll("\\.json$", "");
        String p0 = s[0], p1 = s.length > 1 ? s[1] : null, p2 = s.length > 2 ? s[2] : null;
        boolean get = method.equals("GET"), post = method.equals("POST"), put = method.equals("PUT"), delete = method.equals("DELETE");
        // without a session
        if (p0.equals("login")) return login(auth);
        if (p0.equals("user") && "signup".equals(p1)) return signup(body);
        if (p0.equals("user") && "validate".equals(p1)) {
            return ok(new JSONObject().put("username", !q.getOrDefault("username", "").isEmpty() && findUser(q.get("username")) == null)
                    .put("email", q.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") && find("user", u -> u.optString("email").equalsIgnoreCase(q.get("email"))) == null));
        }
        if (p0.equals("user") && "password_reset".equals(p1)) {
            // No mail leaves this machine: the account keeps the time of the request, and the answer tells whether it exists.
            JSONObject u = findUser(q.containsKey("email") ? q.get("email") : q.getOrDefault("username", ""));
            if (u == null) return new Reply(404, "{\"error\":\"No account with that name or email\"}");
            u.put("password_reset_utc_timestamp", now());
            return success();
        }
        if (p0.equals("user") && "fblogin".equals(p1)) return new Reply(401, "{\"error\":\"Facebook sign-in is not available\"}");
        if (me == null && !p0.equals("location")) return unauthorized();
        JSONObject user = me == null ? null : row("user", me);
        long id1 = num(p1), id2 = num(p2);

        switch (p0) {
            case "logout":
                sessions.values().remove(me);
                return success();
            case "user":
                if ("profile".equals(p1) && s.length == 2 && post && body.length() == 0 && raw.length > 0) return avatar(raw, me, user);
                return userRoutes(method, s, q, body, me, user);
            case "following":
                if ("activity".equals(p1)) {
                    Set<Long> ids = followees(me);
                    ids.add(me);
                    return activities(a -> ids.contains(a.optLong("user_id")) && (a.optInt("is_private") == 0 || a.optLong("user_id") == me), q, me);
                }
                if (p1 != null && delete) {
                    table("following").values().removeIf(f -> f.optLong("user_id") == me && f.optLong("following_user_id") == id1);
                    return success();
                }
                if (post) {
                    long other = body.optLong("user_id");
                    if (row("user", other) == null) return new Reply(400, "{\"error\":\"no such user\"}");
                    if (!followees(me).contains(other)) {
                        insert("following", new JSONObject().put("user_id", me).put("following_user_id", other));
                        insert("activity", new JSONObject().put("type", FOLLOW_ACTIVITY).put("user_id", me).put("activity_feed_user_id", me).put("comment_count", 0)
                                .put("activity_utc_timestamp", now()).put("data", new JSONObject().put("user_id", new JSONArray().put(other))));
                        notify(other, "follow", me, new JSONObject());
                    }
                    return ok(new JSONObject().put("success", true).put("following", followees(me).contains(other)));
                }
                long other = num(q.get("user_id"));
                // The followed user comes under "user", as the profile's check counts it.
                JSONObject status = new JSONObject().put("following", followees(me).contains(other)).put("follow_back", followees(other).contains(me));
                return ok(followees(me).contains(other) ? group(status, "user", userOut(row("user", other), me)) : status);
            case "activity":
                return activityRoutes(method, s, q, body, me);
            case "round":
                return roundRoutes(method, s, q, body, raw, me);
            case "stats":
                if ("club_performance".equals(p1)) return ok(clubPerformance(num(q.get("user_id")), Double.parseDouble(q.getOrDefault("kde_int", "0.2"))));
                if (!post && q.getOrDefault("with[]", "").matches(".*\\bstats_(overview|histogram|approach_miss)\\b.*")) return ok(statsInsights(num(q.get("user_id")), q.get("with[]"), q));
                return post ? ok(statsSeries(num(q.get("userid")))) : ok(group(new JSONObject(), "user_stats", userStats(num(q.get("user_id")))).put("objects", new JSONArray().put(userStats(num(q.get("user_id"))))));
            case "scorecard":
                if ("polygon".equals(p2)) return ok(polygons(id1));
                if (row("scorecard", id1) == null) return notFound();
                if (put) return success();
                return ok(courseDetails(row("scorecard", id1).optLong("golfcourse_id")));
            case "hole":
                if (row("hole", id1) == null || row("round", row("hole", id1).optLong("round_id")).optLong("user_id") != me) return notFound();
                row("hole", id1).put("ended", 1);
                return success();
            case "golfcourse":
                if ("search".equals(p1)) return courseSearch(body);
                if ("nearby".equals(p1)) {
                    JSONObject here = new JSONObject().put("latitude", q.getOrDefault("lat", "0")).put("longitude", q.getOrDefault("lng", "0"));
                    List<JSONObject> list = all("golfcourse", c -> true);
                    list.sort((x, y) -> Double.compare(distance(here, x), distance(here, y)));
                    JSONObject out = new JSONObject().put("nearby", new JSONArray());
                    for (JSONObject c : list) {
                        JSONObject sc = find("scorecard", x -> x.optLong("golfcourse_id") == c.optLong("id"));
                        out.getJSONArray("nearby").put(new JSONObject(c.toString()).put("distance", Math.round(distance(here, c))).put("scorecard", sc));
                        group(group(out, "golfcourse", c), "scorecard", sc);
                    }
                    return ok(out);
                }
                return row("golfcourse", id1) == null ? notFound() : ok(courseDetails(id1));
            case "location": {
                String text = q.getOrDefault("query", "").toLowerCase(Locale.US);
                JSONArray places = new JSONArray();
                for (JSONObject c : table("golfcourse").values()) {
                    JSONObject a = c.getJSONObject("address");
                    if (!text.isEmpty() && a.getString("city").toLowerCase(Locale.US).startsWith(text))
                        places.put(new JSONObject().put("city", a.getString("city")).put("state", c.getJSONObject("state").getString("name"))
                                .put("country", c.getJSONObject("country").getString("name")).put("geoname_id", c.optLong("id"))
                                .put("latitude", c.getJSONObject("centroid_coordinate").getString("latitude")).put("longitude", c.getJSONObject("centroid_coordinate").getString("longitude"))
                                .put("display_name", a.getString("city") + ", " + c.getJSONObject("state").getString("name") + ", " + c.getJSONObject("country").getString("name")));
                }
                return ok(new JSONObject().put("objects", places));
            }
            case "coach":
                if ("search".equals(p1)) {
                    String text = q.getOrDefault("queryBlob", "").toLowerCase(Locale.US);
                    JSONObject out = listJson("user", u -> u.optInt("coach_mode") == 1 && u.optLong("id") != me && fullname(u).toLowerCase(Locale.US).contains(text), q, me, "user_stats");
                    // Each found coach as the app reads a coach row: its user id, description and user.
                    JSONArray found = out.getJSONArray("objects");
                    for (int i = 0; i < found.length(); i++) {
                        JSONObject u = found.getJSONObject(i);
                        found.put(i, new JSONObject().put("id", u.optLong("id")).put("user_id", u.optLong("id")).put("descriptions", u.optString("coach_description")).put("user", u));
                    }
                    return ok(out);
                }
                if (p1 != null && delete) {
                    table("coach").values().removeIf(c -> c.optLong("id") == id1 && c.optLong("student_id") == me || c.optLong("user_id") == id1 && c.optLong("student_id") == me);
                    return success();
                }
                if (post) {
                    JSONObject c = body.optJSONObject("coach");
                    long coachUser = c == null ? 0 : c.optLong("user_id");
                    if (row("user", coachUser) == null) return new Reply(400, "{\"error\":\"no such coach\"}");
                    JSONObject coach = insert("coach", new JSONObject().put("user_id", coachUser).put("student_id", me));
                    notify(coachUser, "student", me, new JSONObject());
                    return ok(group(new JSONObject(), "coach", coach).put("id", coach.optLong("id")));
                }
                return listReply("coach", c -> c.optLong("student_id") == me, q, me, null);
            case "student": {
                if (p1 != null) return row("user", id1) == null ? notFound() : ok(group(new JSONObject(), "user", userOut(row("user", id1), me)));
                // The caller's students, each with its last signed round; users and courses under "related".
                List<JSONObject> students = new ArrayList<>();
                JSONObject related = new JSONObject();
                for (JSONObject c : all("coach", c -> c.optLong("user_id") == me && (!"1".equals(q.get("favorite")) || c.optInt("favorite") == 1))) {
                    JSONObject u = row("user", c.optLong("student_id"));
                    if (u == null) continue;
                    group(related, "user", userOut(u, me));
                    JSONObject last = new JSONObject();
                    List<JSONObject> rounds = all("round", r -> r.optLong("user_id") == u.optLong("id") && r.optInt("signed") == 1);
                    if (!rounds.isEmpty()) {
                        JSONObject r = rounds.get(rounds.size() - 1), st = roundStats(r), course = row("golfcourse", r.optLong("golfcourse_id"));
                        group(related, "golfcourse", course);
                        last.put("round_id", r.optLong("id")).put("golfcourse_id", r.optLong("golfcourse_id")).put("par", st.getInt("par")).put("score", st.getInt("score"))
                                .put("validtime_start_utc_timestamp", r.optString("validtime_start_utc_timestamp")).put("golfcourse_name", course == null ? "" : course.optString("name"));
                    }
                    students.add(new JSONObject().put("id", c.optLong("id")).put("user_id", u.optLong("id")).put("fullname", fullname(u)).put("coach_id", c.optLong("id"))
                            .put("favorite", c.optInt("favorite")).put("last_played", last).put("coach", c));
                }
                return ok(page(students, q, null).put("related", related));
            }
            case "topic":
            case "message":
                return topicRoutes(method, s, q, body, me);
            case "challenge":
                return challengeRoutes(method, s, q, body, me);
            case "proco":
                if (p1 == null) return ok(new JSONObject().put("proco", new JSONObject()));
                JSONObject promo = find("promo", c -> c.optString("code").equalsIgnoreCase(p1));
                if (promo == null) return ok(new JSONObject().put("promo_status", "CODE_INVALID"));
                if (promo.optLong("claimed_by_user_id") != 0 && promo.optLong("claimed_by_user_id") != me)
                    return ok(new JSONObject().put("promo_status", "CODE_CLAIMED"));
                promo.put("claimed_by_user_id", me);
                return ok(new JSONObject().put("promo_status", "CODE_ACTIVATED").put("offer_type", promo.optString("offer_type")));
            case "invitation":
                return success();
            case "team":
                if (p1 == null && post) {
                    JSONObject team = insert("team", new JSONObject().put("name", body.optString("team_id")).put("user_id", me)
                            .put("invitation_type", body.optInt("invitation_type")).put("privacy_type", body.optInt("privacy_type")));
                    return ok(group(new JSONObject().put("id", team.optLong("id")), "team", team));
                }
                if (row("team", id1) == null) return notFound();
                if ("user".equals(p2) && post) {
                    long joiner = body.optLong("user_id", me);
                    JSONObject tu = find("team_user", t -> t.optLong("team_id") == id1 && t.optLong("user_id") == joiner);
                    if (tu == null) tu = insert("team_user", new JSONObject().put("team_id", id1).put("user_id", joiner));
                    tu.put("status", 1);
                    return ok(group(new JSONObject().put("success", true), "team_user", tu));
                }
                return ok(group(new JSONObject(), "team", row("team", id1)));
            case "manufacturing_tag": {
                Set<String> tags = new HashSet<>(List.of(q.getOrDefault("tag_identifier", "").split(",")));
                JSONObject out = new JSONObject();
                for (JSONObject t : all("manufacturing_tag", t -> tags.contains(t.optString("tag_identifier")))) {
                    group(out, "manufacturing_tag", t);
                    if (row("tag_label", t.optLong("tag_label_id")) != null) group(out, "tag_label", row("tag_label", t.optLong("tag_label_id")));
                }
                return ok(out);
            }
            case "firmware_download":
                return ok(firmware(q));
            case "data_file":
                return row("data_file", id1) == null ? notFound() : ok(row("data_file", id1));
            case "data_stream": {
                if (p1 == null && method.equals("POST")) {
                    // A live round's stream from the classic device: its chunks follow (data_stream/{id}).
                    return ok(insert("data_stream", merge(new JSONObject().put("user_id", me).put("total_size", 0).put("processed_size", 0)
                            .put("lifecycle_status", 1).put("processing_needed", 0), body)));
                }
                JSONObject stream = row("data_stream", id1);
                if (stream == null || stream.optLong("user_id") != me) return notFound();
                if (method.equals("POST")) {
                    // A chunk: the device file as a multipart part ("stream_data"), kept and processed at once.
                    byte[] data = streamData(raw);
                    long size = data != null ? Math.max(stream.optLong("total_size"), data.length) : stream.optLong("total_size") + raw.length;
                    if (data != null) streams.put(id1, data);
                    stream.put("total_size", size).put("processed_size", size).put("round_update_timestamp", now());
                }
                if ("flush".equals(p2)) stream.put("processing_needed", 1);
                if (method.equals("DELETE")) stream.put("processed_final_timestamp", now());
                return ok(stream);
            }
            case "upload_trackway": {
                // A medallion's GPS track of the round, kept on the round as it came.
                JSONObject round = row("round", num(q.get("round_id")));
                if (round == null) return notFound();
                round.put("trackway", new String(raw, StandardCharsets.UTF_8));
                return ok(new JSONObject().put("success", true).put("size", raw.length));
            }
            case "ai":
                return aiRoutes(s, q);
            case "equipment_type":
            case "equipment_subtype":
            case "manufacturer":
            case "model_range":
            case "equipment":
            case "user_equipment":
            case "user_tag_user_equipment":
                return crud(p0, method, id1, q, body, me);
            default:
                return notFound();
        }
    }

    private Reply login(String auth) throws JSONException {
        if (auth == null || !auth.startsWith("Basic ")) return unauthorized();
        String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        JSONObject u = findUser(up[0]);
        if (u == null || up.length < 2 || !u.getString("password").equals(up[1]))
            return new Reply(401, "{\"error\":\"Invalid username or password\"}");
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, u.optLong("id"));
        Reply r = ok(new JSONObject().put("session_id", sid).put("user_id", u.optLong("id")).put("user", userOut(u, u.optLong("id"))));
        r.cookie = "session_id=" + sid + "; Path=/";
        return r;
    }

    private Reply signup(JSONObject b) throws JSONException {
        JSONObject errors = new JSONObject();
        String username = b.optString("username").trim(), email = b.optString("email").trim();
        if (username.isEmpty()) errors.put("username", new JSONArray().put("Username is required"));
        else if (findUser(username) != null) errors.put("username", new JSONArray().put("This username is already taken"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", new JSONArray().put("Enter a valid email address"));
        else if (find("user", u -> u.optString("email").equalsIgnoreCase(email)) != null) errors.put("email", new JSONArray().put("This email is already registered"));
        if (b.optString("password").length() < 6) errors.put("error", "The password must have at least 6 characters");
        if (errors.length() > 0) return new Reply(400, errors);
        // The account's settings, under the names the app's SettingsValue reads.
        JSONObject residence = b.optJSONObject("user_place_of_residence_json");
        JSONObject attributes = new JSONObject().put("distance_uom", b.optString("distance_uom", "YARD")).put("user_gender", b.optString("gender"))
                .put("user_birth_year", b.optInt("year")).put("user_place_of_residence_json", residence)
                .put("user_place_of_residence", residence == null ? "" : residence.optString("display_name")).put("user_avatar_image_url", "");
        JSONObject u = insert("user", new JSONObject().put("username", username).put("email", email).put("password", b.getString("password"))
                .put("firstname", b.optString("firstname")).put("lastname", b.optString("lastname")).put("coach_mode", b.optInt("coach_mode"))
                .put("coach_description", b.optString("coach_description")).put("attribute_value", attributes));
        return ok(new JSONObject().put("user", userOut(u, u.optLong("id"))));
    }

    /** The bytes of a multipart form's "stream_data" part, or null when the body has none. */
    private static byte[] streamData(byte[] raw) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"stream_data\"");
        if (part < 0) return null;
        int start = text.indexOf("\r\n\r\n", part) + 4, end = text.indexOf("\r\n--", start);
        return start < 4 || end < start ? null : Arrays.copyOfRange(raw, start, end);
    }

    /** A picture sent as a multipart form: kept as the user's avatar; the answer is the user alone. */
    private Reply avatar(byte[] raw, long me, JSONObject user) throws JSONException {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4, end = text.lastIndexOf("\r\n--");
        if (start < 4 || end < start) return new Reply(400, "{\"error\":\"no picture\"}");
        long id = nextId++;
        images.put(id, Arrays.copyOfRange(raw, start, end));
        String url = url() + "image/" + id + ".png";
        user.put("avatar", url);
        user.getJSONObject("attribute_value").put("user_avatar_image_url", url);
        return ok(userOut(user, me));
    }

    private Reply userRoutes(String method, String[] s, Map<String, String> q, JSONObject body, long me, JSONObject user) throws JSONException {
        String p1 = s.length > 1 ? s[1] : null, p2 = s.length > 2 ? s[2] : null;
        if (p1 == null || p1.equals("profile") && s.length == 2) {
            if (method.equals("POST") || method.equals("PUT")) merge(user, body);
            // The distance unit is one of the account's settings, as at sign-up.
            if (body.has("distance_uom")) user.getJSONObject("attribute_value").put("distance_uom", body.get("distance_uom"));
            return ok(group(new JSONObject(), "user", userOut(user, me)));
        }
        switch (p1) {
            case "mobile_device_token":
                return ok(insert("mobile_device_token", new JSONObject().put("user_id", me).put("device_token", body.optString("device_token")).put("platform_name", body.optString("platform_name"))));
            case "coach_mode":
            case "coach_description":
                user.put(p1, body.opt(p1));
                return ok(group(new JSONObject().put("success", true), "user", userOut(user, me)));
            case "invite":
                // An invitation by email or phone is kept; a GET lists the caller's own.
                if (method.equals("GET")) return listReply("invitation", i -> i.optLong("user_id") == me, q, me, null);
                return ok(group(new JSONObject().put("success", true), "invitation", insert("invitation", merge(new JSONObject().put("user_id", me), body))));
            case "live1upgrade":
            case "live2upgrade":
                return success();
            case "search": {
                JSONArray names = body.optJSONObject("query_filter") == null ? new JSONArray() : body.getJSONObject("query_filter").optJSONArray("fullname");
                List<String> terms = new ArrayList<>();
                for (int i = 0; names != null && i < names.length(); i++) terms.add(names.getString(i).toLowerCase(Locale.US));
                Map<String, String> paging = new HashMap<>(q);
                paging.put("offset", body.optString("offset", "0"));
                paging.put("limit", body.optString("limit", "20"));
                return listReply("user", u -> u.optLong("id") != me && terms.stream().anyMatch(t -> fullname(u).toLowerCase(Locale.US).contains(t) || u.optString("username").toLowerCase(Locale.US).contains(t)), paging, me, null);
            }
            case "recommended":
                return listReply("user", u -> u.optLong("id") != me && !followees(me).contains(u.optLong("id")), q, me, null);
            case "notification":
                if (method.equals("PUT")) {
                    for (JSONObject n : all("user_notification", n -> n.optLong("user_id") == me)) n.put("workflow_status", 1);
                    return success();
                }
                return listReply("user_notification", n -> n.optLong("user_id") == me, q, me, null);
            case "notification_override": {
                if (method.equals("PUT")) {
                    JSONObject o = find("user_notification_override", n -> n.optLong("user_id") == me && n.optInt("notification_type_id") == body.optInt("notification_type_id"));
                    if (o == null) o = insert("user_notification_override", new JSONObject().put("user_id", me).put("notification_type_id", body.optInt("notification_type_id")));
                    o.put("notification_channel_mask", body.optInt("notification_channel_mask"));
                    return ok(new JSONObject().put("notification_override", new JSONArray().put(o)));
                }
                JSONObject out = new JSONObject().put("user_notification_override", new JSONObject()).put("notification_type_lookup", new JSONObject())
                        .put("notification_channel_lookup", new JSONObject());
                for (JSONObject o : all("user_notification_override", n -> n.optLong("user_id") == me)) group(out, "user_notification_override", o);
                String[][] types = {{"1", "follow", "New follower"}, {"2", "comment", "Comments"}, {"3", "like", "Likes"}, {"4", "challenge", "Challenges"}, {"5", "student", "Coaching"}};
                for (String[] t : types)
                    out.getJSONObject("notification_type_lookup").put(t[0], new JSONObject().put("id", Long.parseLong(t[0])).put("name", t[1]).put("display_name", t[2])
                            .put("notification_channel_mask", 3).put("lifecycle_status", 1));
                out.getJSONObject("notification_channel_lookup").put("1", new JSONObject().put("id", 1).put("name", "push").put("bit_value", 1).put("lifecycle_status", 1))
                        .put("2", new JSONObject().put("id", 2).put("name", "email").put("bit_value", 2).put("lifecycle_status", 1));
                return out.length() > 0 ? ok(out) : notFound();
            }
            default:
                break;
        }
        JSONObject other = num(p1) != 0 ? row("user", num(p1)) : findUser(p1);
        if (other == null) return notFound();
        long oid = other.optLong("id");
        switch (p2 == null ? "" : p2) {
            case "profile": {
                // The profile's resultset_info counts the user's signed rounds; the user carries the newest one's id.
                List<JSONObject> signed = statsRounds(oid, Map.of());
                int rounds = all("round", r -> r.optLong("user_id") == oid && r.optInt("signed") == 1).size();
                return ok(group(group(new JSONObject(), "user", userOut(other, me).put("last_signed_round_id", signed.isEmpty() ? 0 : signed.get(0).optLong("id"))), "user_stats", userStats(oid))
                        .put("resultset_info", new JSONObject().put("total_size", rounds).put("offset", 0).put("count", rounds).put("limit", rounds)));
            }
            case "delete_account":
                if (oid != me) return new Reply(403, "{\"error\":\"forbidden\"}");
                table("user").remove(me);
                sessions.values().removeIf(v -> v == me);
                return success();
            case "follower":
                return listReply("user", u -> followees(u.optLong("id")).contains(oid), q, me, null);
            case "following":
                return listReply("user", u -> followees(oid).contains(u.optLong("id")), q, me, null);
            case "activity":
                return activities(a -> a.optLong("user_id") == oid && (a.optInt("is_private") == 0 || oid == me), q, me);
            case "round":
                return roundList(r -> r.optLong("user_id") == oid && matchesSigned(r, q), q, me);
            case "branch_url":
                return branch("user", oid);
            case "user_tag_user_equipment":
                return ok(equipmentJson(new JSONObject(), oid));
            default:
                return notFound();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Activities, likes, comments

    private Reply activityRoutes(String method, String[] s, Map<String, String> q, JSONObject body, long me) throws JSONException {
        if (s.length > 2 && s[1].equals("comment")) {
            JSONObject c = row("activity_comment", num(s[2]));
            if (c == null || c.optLong("user_id") != me && c.optLong("activity_user_id") != me) return notFound();
            c.put("lifecycle_status", 0);
            table("activity_comment").remove(c.optLong("id"));
            JSONObject a = row("activity", c.optLong("activity_id"));
            if (a != null) a.put("comment_count", all("activity_comment", x -> x.optLong("activity_id") == a.optLong("id")).size());
            return ok(c);
        }
        JSONObject a = row("activity", num(s.length > 1 ? s[1] : null));
        if (a == null) return notFound();
        String action = s.length > 2 ? s[2] : "";
        long aid = a.optLong("id");
        switch (action) {
            case "like":
            case "unlike":
                if (method.equals("GET")) {
                    // The likes as an "activity_like" array, with their users.
                    JSONObject out = page(all("activity_like", l -> l.optLong("activity_id") == aid), q, "activity_like");
                    for (JSONObject like : rows(out.getJSONArray("activity_like"))) group(out, "user", userOut(row("user", like.optLong("user_id")), me));
                    return ok(out);
                }
                table("activity_like").values().removeIf(l -> l.optLong("activity_id") == aid && l.optLong("user_id") == me);
                if (action.equals("like")) {
                    insert("activity_like", new JSONObject().put("activity_id", aid).put("user_id", me));
                    if (a.optLong("user_id") != me) notify(a.optLong("user_id"), "like", me, new JSONObject().put("activity_id", aid));
                }
                return ok(new JSONObject().put("activity_id", aid).put("like_count", all("activity_like", l -> l.optLong("activity_id") == aid).size()));
            case "comment":
                return comments(method, aid, q, body, me);
            default:
                return ok(activityJson(List.of(a), q, me, false));
        }
    }

    private Reply comments(String method, long activityId, Map<String, String> q, JSONObject body, long me) throws JSONException {
        JSONObject a = row("activity", activityId);
        if (method.equals("POST")) {
            JSONObject c = insert("activity_comment", new JSONObject().put("activity_id", activityId).put("user_id", me)
                    .put("activity_user_id", a.optLong("user_id")).put("body", body.optString("body")));
            a.put("comment_count", all("activity_comment", x -> x.optLong("activity_id") == activityId).size());
            if (a.optLong("user_id") != me) notify(a.optLong("user_id"), "comment", me, new JSONObject().put("activity_id", activityId).put("activity_comment_id", c.optLong("id")));
            return ok(c);
        }
        List<JSONObject> list = all("activity_comment", c -> c.optLong("activity_id") == activityId);
        list.sort((x, y) -> Long.compare(y.optLong("id"), x.optLong("id")));
        JSONObject out = page(list, q, "comment");
        for (JSONObject c : list) group(out, "user", userOut(row("user", c.optLong("user_id")), me));
        return ok(out);
    }

    /** The feed of activities that pass the filter, newest first, as an "activity" array with related objects. */
    private Reply activities(Predicate<JSONObject> filter, Map<String, String> q, long me) throws JSONException {
        List<JSONObject> list = all("activity", filter);
        list.sort((x, y) -> Long.compare(y.optLong("id"), x.optLong("id")));
        return ok(activityJson(list, q, me, true));
    }

    private JSONObject activityJson(List<JSONObject> list, Map<String, String> q, long me, boolean paged) throws JSONException {
        JSONObject out = paged ? page(list, q, "activity") : new JSONObject().put("activity", new JSONArray(list));
        JSONArray shown = out.getJSONArray("activity");
        int commentLimit = (int) num(q.getOrDefault("comment_limit", "0"));
        for (int i = 0; i < shown.length(); i++) {
            JSONObject a = shown.getJSONObject(i);
            long aid = a.optLong("id");
            a.put("you_like", find("activity_like", l -> l.optLong("activity_id") == aid && l.optLong("user_id") == me) != null)
                    .put("like_count", all("activity_like", l -> l.optLong("activity_id") == aid).size());
            JSONObject actor = userOut(row("user", a.optLong("user_id")), me), context = new JSONObject().put("user", actor);
            group(out, "user", actor);
            JSONObject round = row("round", a.optLong("round_id"));
            if (round != null) {
                JSONObject stats = roundStats(round), course = row("golfcourse", round.optLong("golfcourse_id"));
                group(group(group(out, "round", round), "round_stats", stats), "golfcourse", course);
                context.put("round_id", round.optLong("id")).put("round_stats_id", round.optLong("id")).put("golfcourse_id", round.optLong("golfcourse_id"))
                        .put("round", round).put("round_stats", stats).put("golf_course", course);
            }
            if (a.optJSONObject("data") != null && a.getJSONObject("data").has("user_id")) {
                // A follow names the followed users in its context as "activityUser", each with its user_id.
                JSONArray followed = new JSONArray();
                for (int k = 0; k < a.getJSONObject("data").getJSONArray("user_id").length(); k++) {
                    JSONObject u = userOut(row("user", a.getJSONObject("data").getJSONArray("user_id").optLong(k)), me);
                    group(out, "user", u);
                    followed.put(new JSONObject(u.toString()).put("user_id", u.optLong("id")));
                }
                context.put("activityUser", followed);
            }
            a.put("context", context);
            List<JSONObject> cs = all("activity_comment", c -> c.optLong("activity_id") == aid);
            if (!out.has("activity_comment")) out.put("activity_comment", new JSONArray());
            for (int k = cs.size() - 1; k >= 0 && k >= cs.size() - commentLimit; k--) out.getJSONArray("activity_comment").put(cs.get(k));
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------
    // Rounds, holes, shots, stats

    private Reply roundRoutes(String method, String[] s, Map<String, String> q, JSONObject body, byte[] raw, long me) throws JSONException {
        if (s.length == 1) {
            if (method.equals("POST")) {
                // A round a medallion kept without the phone comes as its shots alone: it is played on the course of the hole nearest its first shot.
                JSONArray deviceShots = body.has("scorecard_id") ? null : body.optJSONArray("shots");
                if (deviceShots != null && deviceShots.length() > 0) body.put("scorecard_id", nearestHole(deviceShots.getJSONObject(0)).optLong("scorecard_id"));
                JSONObject round = createRound(body, me);
                for (int i = 0; deviceShots != null && i < deviceShots.length(); i++) {
                    JSONObject shot = new JSONObject(deviceShots.getJSONObject(i).toString());
                    deviceShot(round, shot.put("timestamp", Instant.parse(shot.getString("shot_utc_timestamp")).toEpochMilli()));
                }
                return ok(group(new JSONObject().put("id", round.optLong("id")).put("success", true), "round", round));
            }
            // The caller's own list carries the caller's stats even when no round is in it: My Rounds reads its
            // signed and unsigned counts from them.
            Reply list = roundList(r -> r.optLong("user_id") == me && matchesSigned(r, q), q, me);
            group((JSONObject) list.body, "user_stats", userStats(me));
            return list;
        }
        JSONObject round = row("round", num(s[1]));
        if (round == null) return notFound();
        long rid = round.optLong("id");
        boolean mine = round.optLong("user_id") == me;
        switch (s.length > 2 ? s[2] : "") {
            case "":
                if (!method.equals("DELETE")) return ok(roundDetails(round, me));
                if (!mine) return new Reply(403, "{\"error\":\"forbidden\"}");
                table("round").remove(rid);
                table("activity").values().removeIf(a -> a.optLong("round_id") == rid);
                return ok(round.put("signed", 0));
            case "hole": {
                if (!mine) return new Reply(403, "{\"error\":\"forbidden\"}");
                JSONObject hole = addHole(round, body.optInt("holeno"));
                if (body.has("latitude") && body.has("longitude")) addShot(round, hole, body);
                return ok(new JSONObject().put("hole", hole));
            }
            case "shot":
                if (method.equals("PUT") && mine) return ok(new JSONObject().put("success", syncShots(round, body)));
                if (method.equals("POST") && mine && body.has("latitude")) return ok(new JSONObject().put("shot", deviceShot(round, body)));
                return ok(roundDetails(round, me));
            case "sign":
                if (!mine) return new Reply(403, "{\"error\":\"forbidden\"}");
                round.put("signed", 1).put("is_private", body.optInt("is_private")).put("exclude_from_stats", body.optInt("exclude_from_stats"));
                round.getJSONObject("attribute_value").put("is_private", body.optInt("is_private")).put("exclude_from_stats", body.optInt("exclude_from_stats"));
                if (find("activity", a -> a.optLong("round_id") == rid) == null)
                    insert("activity", new JSONObject().put("type", ROUND_ACTIVITY).put("user_id", me).put("activity_feed_user_id", me).put("round_id", rid)
                            .put("golfcourse_id", round.optLong("golfcourse_id")).put("round_stats_id", rid).put("is_private", round.optInt("is_private"))
                            .put("comment_count", 0).put("activity_utc_timestamp", now())
                            .put("data", new JSONObject().put("round_id", rid).put("round_stats_id", rid).put("golfcourse_id", round.optLong("golfcourse_id"))));
                return ok(group(new JSONObject().put("success", true), "round", round));
            case "unsign":
                if (!mine) return new Reply(403, "{\"error\":\"forbidden\"}");
                round.put("signed", 0);
                table("activity").values().removeIf(a -> a.optLong("round_id") == rid);
                return success();
            case "notes":
                round.put("notes", new String(raw, StandardCharsets.UTF_8));
                return success();
            case "pin_position": {
                // {hole_index: [{id: hole index id, pin_position_latitude, pin_position_longitude}]}: the round keeps its pins.
                JSONArray pins = body.optJSONArray("hole_index");
                JSONObject updated = new JSONObject(), kept = round.optJSONObject("pin_position") == null ? new JSONObject() : round.getJSONObject("pin_position");
                for (int i = 0; pins != null && i < pins.length(); i++) {
                    JSONObject pin = pins.getJSONObject(i);
                    JSONObject out = new JSONObject().put("hole_index_id", pin.optLong("id")).put("round_id", rid).put("pin_position_source_id", 2)
                            .put("latitude", pin.optString("pin_position_latitude")).put("longitude", pin.optString("pin_position_longitude"));
                    kept.put(String.valueOf(pin.optLong("id")), out);
                    updated.put(String.valueOf(pin.optLong("id")), out);
                    JSONObject hole = find("hole", h -> h.optLong("round_id") == rid && h.optLong("hole_index_id") == pin.optLong("id"));
                    if (hole != null) hole.put("pin_position_latitude", out.get("latitude")).put("pin_position_longitude", out.get("longitude"));
                }
                round.put("pin_position", kept);
                return ok(new JSONObject().put("round_id", rid).put("updated_hole", updated));
            }
            case "activity": {
                JSONObject a = find("activity", x -> x.optLong("round_id") == rid);
                return ok(activityJson(a == null ? List.of() : List.of(a), q, me, false));
            }
            case "comment": {
                JSONObject a = find("activity", x -> x.optLong("round_id") == rid);
                if (a == null) return method.equals("POST") ? new Reply(400, "{\"error\":\"the round is not signed\"}") : ok(page(List.of(), q, "comment"));
                return comments(method, a.optLong("id"), q, body, me);
            }
            case "branch_url":
                return branch("round", rid);
            default:
                return notFound();
        }
    }

    private JSONObject createRound(JSONObject b, long me) throws JSONException {
        JSONObject scorecard = row("scorecard", b.optLong("scorecard_id"));
        JSONObject round = insert("round", new JSONObject().put("user_id", me).put("scorecard_id", b.optLong("scorecard_id"))
                .put("golfcourse_id", scorecard == null ? 0 : scorecard.optLong("golfcourse_id")).put("signed", 0).put("is_private", 0)
                .put("device_number", b.opt("device_number")).put("device_hardware_revision_number", b.opt("device_hardware_revision_number"))
                .put("validtime_start_utc_timestamp", b.optString("validtime_utc_start_timestamp", now()).replace(" +00:00", ""))
                .put("attribute_value", new JSONObject().put("gender", "").put("is_private", 0).put("exclude_from_stats", 0)));
        round.put("validtime_start_local_timestamp", round.getString("validtime_start_utc_timestamp"));
        JSONArray holes = b.optJSONArray("holes");
        for (int i = 0; holes != null && i < holes.length(); i++) {
            JSONObject h = holes.getJSONObject(i);
            JSONObject hole = addHole(round, h.optInt("holeno"));
            JSONArray shots = h.optJSONArray("shots");
            for (int k = 0; shots != null && k < shots.length(); k++) addShot(round, hole, shots.getJSONObject(k));
        }
        return round;
    }

    private JSONObject addHole(JSONObject round, int holeno) throws JSONException {
        long rid = round.optLong("id");
        JSONObject index = find("hole_index", x -> x.optLong("scorecard_id") == round.optLong("scorecard_id") && x.optInt("holeno") == holeno);
        JSONObject hole = find("hole", x -> x.optLong("round_id") == rid && x.optInt("holeno") == holeno);
        if (hole != null) return hole;
        return insert("hole", new JSONObject().put("round_id", rid).put("holeno", holeno).put("hole_index_id", index == null ? 0 : index.optLong("id"))
                .put("hole_round_sequence_number", all("hole", x -> x.optLong("round_id") == rid).size() + 1));
    }

    private static final String[] SHOT_FIELDS = {"latitude", "longitude", "temp_id", "shot_utc_timestamp", "user_equipment_id", "equipment_subtype_id",
            "tag_identifier", "tag_label_id", "penalty_shot", "putt_shot", "shot_round_sequence_number", "shot_ordering_rank", "shot_source_bit_value", "snap_to_tee"};

    private JSONObject addShot(JSONObject round, JSONObject hole, JSONObject b) throws JSONException {
        JSONObject shot = new JSONObject().put("round_id", round.optLong("id")).put("hole_id", hole.optLong("id"));
        for (String f : SHOT_FIELDS) if (b.has(f)) shot.put(f, b.get(f));
        if (!shot.has("shot_round_sequence_number")) shot.put("shot_round_sequence_number", all("shot", x -> x.optLong("round_id") == round.optLong("id")).size() + 1);
        if (!shot.has("shot_ordering_rank")) shot.put("shot_ordering_rank", shot.get("shot_round_sequence_number"));
        return insert("shot", shot);
    }

    private JSONObject nearestHole(JSONObject shot) throws JSONException {
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JSONObject i : all("hole_index", x -> true)) {
            double d = distance(shot, new JSONObject().put("latitude", i.optDouble("tee_latitude")).put("longitude", i.optDouble("tee_longitude")));
            if (d < best) {
                best = d;
                nearest = i;
            }
        }
        return nearest == null ? new JSONObject() : nearest;
    }

    /** A shot a device reported ({shot_uuid, timestamp ms, latitude, longitude, clubs}), on the hole of the round's course whose tee or green lies nearest. */
    private JSONObject deviceShot(JSONObject round, JSONObject b) throws JSONException {
        JSONObject here = new JSONObject().put("latitude", b.optDouble("latitude")).put("longitude", b.optDouble("longitude")), nearest = null;
        for (JSONObject i : all("hole_index", x -> x.optLong("scorecard_id") == round.optLong("scorecard_id"))) {
            double d = Math.min(distance(here, new JSONObject().put("latitude", i.optDouble("tee_latitude")).put("longitude", i.optDouble("tee_longitude"))),
                    distance(here, new JSONObject().put("latitude", i.optDouble("green_latitude")).put("longitude", i.optDouble("green_longitude"))));
            if (nearest == null || d < nearest.optDouble("d")) nearest = new JSONObject().put("d", d).put("holeno", i.optInt("holeno"));
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return addShot(round, addHole(round, nearest == null ? 1 : nearest.optInt("holeno")), new JSONObject(b.toString()).put("temp_id", b.optString("shot_uuid"))
                .put("shot_utc_timestamp", utc.format(new Date(b.optLong("timestamp")))));
    }

    private JSONObject syncShots(JSONObject round, JSONObject b) throws JSONException {
        long rid = round.optLong("id");
        JSONObject mapping = new JSONObject();
        JSONArray inserted = new JSONArray(), updated = new JSONArray();
        int deleted = 0;
        JSONArray ins = b.optJSONArray("insert"), upd = b.optJSONArray("update"), del = b.optJSONArray("delete");
        for (int i = 0; ins != null && i < ins.length(); i++) {
            JSONObject x = ins.getJSONObject(i);
            JSONObject hole = row("hole", x.optLong("hole_id"));
            if (hole == null || hole.optLong("round_id") != rid) continue;
            JSONObject shot = addShot(round, hole, x);
            inserted.put(shot.optLong("id"));
            if (x.has("temp_id")) mapping.put(x.getString("temp_id"), String.valueOf(shot.optLong("id")));
        }
        for (int i = 0; upd != null && i < upd.length(); i++) {
            JSONObject x = upd.getJSONObject(i);
            JSONObject shot = row("shot", x.optLong("id"));
            if (shot == null || shot.optLong("round_id") != rid) continue;
            for (String f : SHOT_FIELDS) if (x.has(f)) shot.put(f, x.get(f));
            if (row("hole", x.optLong("hole_id")) != null) shot.put("hole_id", x.getLong("hole_id"));
            shot.put("modified_utc_timestamp", now());
            updated.put(shot.optLong("id"));
        }
        for (int i = 0; del != null && i < del.length(); i++) {
            JSONObject shot = row("shot", del.getJSONObject(i).optLong("id"));
            if (shot != null && shot.optLong("round_id") == rid) {
                table("shot").remove(shot.optLong("id"));
                deleted++;
            }
        }
        return new JSONObject().put("temp_id_mapping", mapping).put("total_inserted", inserted.length()).put("inserted_id", inserted)
                .put("total_updated", updated.length()).put("updated_id", updated).put("total_deleted", deleted);
    }

    /** A round with everything the round screens read: shots, holes, hole indices and stats, scorecard, course, equipment. */
    private JSONObject roundDetails(JSONObject round, long me) throws JSONException {
        long rid = round.optLong("id");
        // The round names the challenges that it was added to.
        JSONArray challenges = new JSONArray();
        for (JSONObject cr : all("challenge_round", x -> x.optLong("round_id") == rid)) challenges.put(cr.optLong("challenge_id"));
        round.put("challenge_id", challenges);
        JSONObject out = group(new JSONObject(), "round", round);
        group(out, "round_stats", roundStats(round));
        group(out, "user", userOut(row("user", round.optLong("user_id")), me));
        JSONObject course = courseDetails(round.optLong("golfcourse_id"));
        for (String k : new String[]{"golfcourse", "scorecard", "hole_index"}) if (course.has(k)) out.put(k, course.get(k));
        for (JSONObject h : all("hole", x -> x.optLong("round_id") == rid)) {
            group(out, "hole", h);
            group(out, "hole_stats", holeStats(h));
        }
        // Shots come as arrays per hole id; the round carries temp_id_mapping (temp id -> shot id).
        JSONObject shots = new JSONObject(), mapping = new JSONObject();
        List<JSONObject> played = all("shot", x -> x.optLong("round_id") == rid);
        played.sort((x, y) -> Double.compare(x.optDouble("shot_round_sequence_number", 0), y.optDouble("shot_round_sequence_number", 0)));
        for (int i = 0; i < played.size(); i++) {
            JSONObject shot = new JSONObject(played.get(i).toString()), next = i + 1 < played.size() ? played.get(i + 1) : null;
            // A shot's length (metres, as text) runs to the next shot of its hole; the hole's last one has none.
            shot.put("calculated_distance", String.valueOf(next != null && next.optLong("hole_id") == shot.optLong("hole_id") ? Math.round(distance(shot, next)) : 0));
            String hole = String.valueOf(shot.optLong("hole_id"));
            if (!shots.has(hole)) shots.put(hole, new JSONArray());
            shots.getJSONArray(hole).put(shot);
            if (shot.has("temp_id")) mapping.put(shot.optString("temp_id"), String.valueOf(shot.optLong("id")));
        }
        out.put("shot", shots).getJSONObject("round").put(String.valueOf(rid), new JSONObject(round.toString()).put("temp_id_mapping", mapping));
        return equipmentJson(out, round.optLong("user_id"));
    }

    /** The user's clubs with their tags, and the equipment types, subtypes, models and makers they name. */
    private JSONObject equipmentJson(JSONObject out, long userId) throws JSONException {
        for (String type : new String[]{"equipment_type", "equipment_subtype"}) for (JSONObject r : all(type, r -> true)) group(out, type, r);
        for (JSONObject ue : all("user_equipment", r -> r.optLong("user_id") == userId)) {
            group(out, "user_equipment", ue);
            JSONObject equipment = row("equipment", ue.optLong("equipment_id"));
            if (equipment == null) continue;
            group(out, "equipment", equipment);
            JSONObject range = row("model_range", equipment.optLong("model_range_id"));
            if (range != null) group(group(out, "model_range", range), "manufacturer", row("manufacturer", range.optLong("manufacturer_id")));
        }
        for (JSONObject link : all("user_tag_user_equipment", r -> r.optLong("user_id") == userId)) {
            group(out, "user_tag_user_equipment", link);
            JSONObject tag = row("user_tag", link.optLong("user_tag_id"));
            if (tag != null) group(group(out, "user_tag", tag), "tag_label", row("tag_label", tag.optLong("tag_label_id")));
        }
        return out;
    }

    private Reply roundList(Predicate<JSONObject> filter, Map<String, String> q, long me) throws JSONException {
        List<JSONObject> list = all("round", filter);
        list.sort((x, y) -> y.optString("validtime_start_utc_timestamp").compareTo(x.optString("validtime_start_utc_timestamp")));
        JSONObject out = page(list, q, null);
        for (JSONObject r : rows(out.getJSONArray("objects"))) {
            group(out, "round", r);
            group(out, "round_stats", roundStats(r));
            group(out, "golfcourse", row("golfcourse", r.optLong("golfcourse_id")));
            group(out, "scorecard", row("scorecard", r.optLong("scorecard_id")));
            group(out, "user_stats", userStats(r.optLong("user_id")));
        }
        return ok(out);
    }

    private static boolean matchesSigned(JSONObject r, Map<String, String> q) {
        return !q.containsKey("signed") || String.valueOf(r.optInt("signed")).equals(q.get("signed"));
    }

    /**
     * A hole's figures: its score (shots), putts, drive, and what the round stats count: the green in
     * regulation (first putt by par - 2), the fairway (par 4 and over: the drive ends within 10 m of the
     * line to the pin, where the last shot was played) and a scramble (green missed, par still made).
     */
    private JSONObject holeStats(JSONObject hole) throws JSONException {
        long hid = hole.optLong("id");
        JSONObject index = row("hole_index", hole.optLong("hole_index_id"));
        List<JSONObject> shots = all("shot", x -> x.optLong("hole_id") == hid);
        shots.sort((x, y) -> Double.compare(x.optDouble("shot_round_sequence_number", 0), y.optDouble("shot_round_sequence_number", 0)));
        int putts = (int) shots.stream().filter(x -> x.optInt("putt_shot") == 1).count(), par = index == null ? 0 : index.optInt("men_par");
        int firstPutt = -1, fairway = 0;
        for (int i = shots.size() - 1; i >= 0; i--) if (shots.get(i).optInt("putt_shot") == 1) firstPutt = i;
        double drive = 0;
        if (shots.size() > 1) drive = distance(shots.get(0), shots.get(1));
        if (par >= 4 && shots.size() > 1) {
            double[] v = planar(shots.get(0), shots.get(1)), d = planar(shots.get(0), shots.get(shots.size() - 1));
            double len = Math.hypot(d[0], d[1]);
            if (len > 0 && Math.abs((v[0] * d[1] - v[1] * d[0]) / len) <= 10) fairway = 1;
        }
        boolean gir = firstPutt >= 0 && firstPutt <= par - 2;
        return new JSONObject().put("id", hid).put("hole_id", hid).put("round_id", hole.optLong("round_id")).put("par", par)
                .put("score", shots.size()).put("total_shots", shots.size()).put("total_putt_attempt", putts)
                .put("total_drive_distance", String.valueOf(Math.round(drive))).put("longest_drive_distance", String.valueOf(Math.round(drive)))
                .put("total_green_hit_in_regulation", gir ? 1 : 0).put("total_fairway_accuracy_attempt", par >= 4 && shots.size() > 1 ? 1 : 0)
                .put("total_fairway_accuracy_success", fairway).put("total_scrambling_attempt", gir ? 0 : 1).put("total_scrambling_success", !gir && shots.size() <= par ? 1 : 0);
    }

    private static final String[] COUNTS = {"total_green_hit_in_regulation", "total_fairway_accuracy_attempt", "total_fairway_accuracy_success", "total_scrambling_attempt", "total_scrambling_success"};

    private JSONObject roundStats(JSONObject round) throws JSONException {
        JSONObject scorecard = row("scorecard", round.optLong("scorecard_id"));
        return sumStats(List.of(round)).put("id", round.optLong("id")).put("round_id", round.optLong("id")).put("golfcourse_id", round.optLong("golfcourse_id"))
                .put("validtime_start_local_timestamp", round.optString("validtime_start_local_timestamp"))
                .put("scorecard_total_holes", scorecard == null ? 0 : all("hole_index", x -> x.optLong("scorecard_id") == scorecard.optLong("id")).size());
    }

    /**
     * The figures of some rounds' played holes together: sums, putts per hole, greens in regulation, fairways
     * hit and scrambles in percent, and the score and over/under scaled to 18 holes (par 72).
     */
    private JSONObject sumStats(List<JSONObject> rounds) throws JSONException {
        int score = 0, par = 0, holes = 0, putts = 0;
        int[] counts = new int[COUNTS.length];
        double longest = 0;
        for (JSONObject round : rounds)
            for (JSONObject h : all("hole", x -> x.optLong("round_id") == round.optLong("id"))) {
                JSONObject hs = holeStats(h);
                if (hs.getInt("score") == 0) continue;
                holes++;
                score += hs.getInt("score");
                par += hs.getInt("par");
                putts += hs.getInt("total_putt_attempt");
                longest = Math.max(longest, Double.parseDouble(hs.getString("longest_drive_distance")));
                for (int i = 0; i < COUNTS.length; i++) counts[i] += hs.getInt(COUNTS[i]);
            }
        double over = holes == 0 ? 0 : (score - par) * 18.0 / holes;
        JSONObject out = new JSONObject().put("user_id", rounds.isEmpty() ? 0 : rounds.get(0).optLong("user_id")).put("score", score).put("par", par)
                .put("under_over", score - par).put("total_holes", holes).put("total_shots", score).put("total_putt_attempt", putts)
                .put("putts_per_hole", holes == 0 ? 0 : (double) putts / holes).put("longest_drive_distance", String.valueOf(Math.round(longest)))
                .put("green_hit_in_regulation", pct(counts[0], holes)).put("fairway_accuracy", pct(counts[2], counts[1])).put("scrambling", pct(counts[4], counts[3]))
                .put("normalized_par", 72).put("normalized_under_over", over).put("normalized_score", 72 + over).put("total_signed_rounds", rounds.size());
        for (int i = 0; i < COUNTS.length; i++) out.put(COUNTS[i], counts[i]);
        return out;
    }

    /** A user's stats over the signed rounds that count (the newest first). */
    private List<JSONObject> countedRounds(long userId) {
        return statsRounds(userId, Map.of());
    }

    private JSONObject userStats(long userId) throws JSONException {
        int rounds = 0, best = 0, total = 0;
        double longest = 0;
        List<JSONObject> mine = all("round", r -> r.optLong("user_id") == userId);
        for (JSONObject r : mine) {
            if (r.optInt("signed") != 1 || r.optInt("exclude_from_stats") == 1) continue;
            JSONObject st = roundStats(r);
            rounds++;
            total += st.getInt("score");
            best = best == 0 ? st.getInt("score") : Math.min(best, st.getInt("score"));
            longest = Math.max(longest, Double.parseDouble(st.getString("longest_drive_distance")));
        }
        return sumStats(countedRounds(userId)).put("id", userId).put("user_id", userId).put("total_rounds", rounds).put("best_score", best)
                .put("average_score", rounds == 0 ? 0 : (double) total / rounds).put("longest_drive_distance", String.valueOf(Math.round(longest)))
                .put("total_unsigned_rounds", mine.size() - rounds);
    }

    private JSONObject statsSeries(long userId) throws JSONException {
        JSONArray series = new JSONArray();
        List<JSONObject> rounds = countedRounds(userId);
        JSONObject best = null;
        for (JSONObject r : rounds) {
            JSONObject st = roundStats(r);
            series.put(st);
            if (best == null || st.getDouble("normalized_score") < best.getDouble("normalized_score")) best = st;
        }
        JSONObject stats = userStats(userId);
        String key = String.valueOf(userId);
        // Each part is keyed by the user id, as the stats parsers read it: the newest round first in the series,
        // the last 10 rounds' figures, all rounds' figures and the best round's.
        return new JSONObject().put("stats_user_10", new JSONObject().put(key, sumStats(rounds.subList(0, Math.min(10, rounds.size())))))
                .put("stats_user", new JSONObject().put(key, stats))
                .put("stats_best", new JSONObject().put(key, best == null ? stats : best)).put("stats_series", new JSONObject().put(key, series));
    }

    /**
     * Per club (user equipment id): the distances in metres of the shots hit with it (to the next
     * shot of the hole), their median and a Gaussian density curve as [distance, density] pairs.
     */
    private JSONObject clubPerformance(long userId, double bandwidth) throws JSONException {
        Map<Long, List<Double>> byClub = new TreeMap<>();
        for (JSONObject hole : all("hole", h -> row("round", h.optLong("round_id")) != null && row("round", h.optLong("round_id")).optLong("user_id") == userId)) {
            List<JSONObject> shots = all("shot", x -> x.optLong("hole_id") == hole.optLong("id"));
            shots.sort((x, y) -> Double.compare(x.optDouble("shot_round_sequence_number", 0), y.optDouble("shot_round_sequence_number", 0)));
            for (int i = 0; i + 1 < shots.size(); i++)
                if (shots.get(i).optLong("user_equipment_id") != 0)
                    byClub.computeIfAbsent(shots.get(i).optLong("user_equipment_id"), k -> new ArrayList<>()).add(distance(shots.get(i), shots.get(i + 1)));
        }
        JSONObject clubs = new JSONObject();
        for (Map.Entry<Long, List<Double>> e : byClub.entrySet()) {
            List<Double> d = e.getValue();
            d.sort(null);
            double min = d.get(0), max = d.get(d.size() - 1), h = Math.max(1, bandwidth * Math.max(max - min, 10));
            JSONArray kde = new JSONArray();
            for (int i = 0; i <= 20; i++) {
                double x = min - 2 * h + i * (max - min + 4 * h) / 20, y = 0;
                for (double v : d) y += Math.exp(-0.5 * Math.pow((x - v) / h, 2)) / (h * Math.sqrt(2 * Math.PI));
                kde.put(new JSONArray().put(x).put(y / d.size()));
            }
            clubs.put(String.valueOf(e.getKey()), new JSONObject().put("data", new JSONArray(d)).put("kde", kde).put("typical", d.get(d.size() / 2)));
        }
        return new JSONObject().put("stats_club_performance", clubs);
    }

    /**
     * The insight figures of a user's signed rounds (those the overview filter of the query keeps), under the
     * parts asked in with[]: "stats_overview" (strokes gained off the tee, approach, short game
     * and putting against a plain baseline; approach misses from under 100 m, 100-150 m and over
     * 150 m as percentages in the order centre, short, left, right, long; tee shots left, hit and
     * right in percent and the mean drive; greens in regulation, putts per 18 holes, scrambling,
     * sand saves (none known: 0) and the driver's mean distance), "stats_histogram" (per hole:
     * counts of putts and of strokes over par, as [{key, count}]) and "stats_approach_miss" (the
     * approach shots with their miss across and along the line to the pin, metres, long and right
     * positive). Histogram and misses are keyed by the user id and by 80 (the app's sample user).
     * The pin is where the hole's last shot was played from; the green is reached at the first
     * putt.
     */
    private JSONObject statsInsights(long userId, String with, Map<String, String> q) throws JSONException {
        int holes = 0, putts = 0, gir = 0, scrambles = 0, missedGreens = 0, teeShots = 0, drives = 0;
        int[] tee = new int[3];
        int[][] approach = new int[3][5];
        int[] approaches = new int[3];
        double driveTotal = 0;
        Map<Integer, Integer> puttCounts = new TreeMap<>(), overCounts = new TreeMap<>();
        JSONArray missShots = new JSONArray();
        for (JSONObject round : statsRounds(userId, q)) {
            for (JSONObject hole : all("hole", h -> h.optLong("round_id") == round.optLong("id"))) {
                List<JSONObject> shots = all("shot", x -> x.optLong("hole_id") == hole.optLong("id"));
                if (shots.isEmpty()) continue;
                shots.sort((x, y) -> Double.compare(x.optDouble("shot_round_sequence_number", 0), y.optDouble("shot_round_sequence_number", 0)));
                JSONObject index = row("hole_index", hole.optLong("hole_index_id"));
                int par = index == null ? 4 : index.optInt("men_par", 4), score = shots.size();
                int holePutts = 0, firstPutt = -1;
                for (int i = 0; i < shots.size(); i++) {
                    if (shots.get(i).optInt("putt_shot") == 1) {
                        holePutts++;
                        if (firstPutt < 0) firstPutt = i;
                    }
                }
                holes++;
                putts += holePutts;
                puttCounts.merge(holePutts, 1, Integer::sum);
                overCounts.merge(score - par, 1, Integer::sum);
                JSONObject pin = shots.get(shots.size() - 1);
                if (par >= 4 && shots.size() > 1) {
                    double[] v = planar(shots.get(0), shots.get(1)), d = planar(shots.get(0), pin);
                    double len = Math.hypot(d[0], d[1]);
                    if (len > 0) {
                        double across = (v[0] * d[1] - v[1] * d[0]) / len;
                        tee[across < -10 ? 0 : across > 10 ? 2 : 1]++;
                        teeShots++;
                    }
                    driveTotal += Math.hypot(v[0], v[1]);
                    drives++;
                }
                boolean green = firstPutt >= 0 && firstPutt <= par - 2;
                if (green) gir++;
                else {
                    missedGreens++;
                    if (score <= par) scrambles++;
                }
                if (firstPutt >= 1) {
                    JSONObject from = shots.get(firstPutt - 1), on = shots.get(firstPutt);
                    double[] d = planar(from, pin), m = planar(pin, on);
                    double len = Math.hypot(d[0], d[1]);
                    if (len > 0) {
                        double along = (m[0] * d[0] + m[1] * d[1]) / len, across = (m[0] * d[1] - m[1] * d[0]) / len;
                        int band = len < 100 ? 0 : len <= 150 ? 1 : 2;
                        approaches[band]++;
                        if (Math.hypot(along, across) < 10) approach[band][0]++;
                        else {
                            if (along < -10) approach[band][1]++;
                            if (across < -10) approach[band][2]++;
                            if (across > 10) approach[band][3]++;
                            if (along > 10) approach[band][4]++;
                        }
                        missShots.put(new JSONObject().put("hole_id", hole.optLong("id")).put("distance", len)
                                .put("approach_miss", new JSONObject().put("horizontal_miss", across).put("vertical_miss", along)));
                    }
                }
            }
        }
        JSONObject out = new JSONObject();
        double girPct = pct(gir, holes), scramPct = pct(scrambles, missedGreens), hitPct = pct(tee[1], teeShots);
        double puttsPerHole = holes == 0 ? 0 : (double) putts / holes, drive = drives == 0 ? 0 : driveTotal / drives;
        if (with.contains("stats_overview")) {
            JSONObject o = new JSONObject();
            o.put("stats_strokes_gained", holes == 0 ? new JSONArray("[0,0,0,0]")
                    : new JSONArray().put((hitPct - 50) / 10).put((girPct - 50) / 10).put((scramPct - 40) / 10).put((1.85 - puttsPerHole) * 18));
            String[] bands = {"short", "mid", "long"};
            for (int b = 0; b < 3; b++) {
                JSONArray a = new JSONArray();
                for (int k = 0; k < 5; k++) a.put(pct(approach[b][k], approaches[b]));
                o.put("stats_approach_miss_" + bands[b], a);
            }
            o.put("stats_tee_miss_left", pct(tee[0], teeShots)).put("stats_tee_miss_hit", hitPct).put("stats_tee_miss_right", pct(tee[2], teeShots))
                    .put("stats_tee_miss_dist", drive).put("stats_tee_miss_dist_text", Math.round(drive) + " m")
                    .put("stats_benchmark_gir", girPct).put("stats_benchmark_putt", puttsPerHole * 18)
                    .put("stats_benchmark_putt_text", String.format(Locale.US, "%.1f", puttsPerHole * 18))
                    .put("stats_benchmark_scram", scramPct).put("stats_benchmark_sand", 0)
                    .put("stats_benchmark_driver", drive).put("stats_benchmark_driver_text", Math.round(drive) + " m");
            out.put("stats_overview", o);
        }
        if (with.contains("stats_histogram")) {
            JSONObject hole = new JSONObject().put("total_putt_attempt", counts(puttCounts)).put("under_over", counts(overCounts));
            out.put("stats_histogram", new JSONObject().put(String.valueOf(userId), new JSONObject().put("hole", hole)).put("80", new JSONObject().put("hole", hole)));
        }
        if (with.contains("stats_approach_miss")) {
            JSONObject mine = new JSONObject().put("shot", missShots);
            out.put("stats_approach_miss", new JSONObject().put(String.valueOf(userId), mine).put("80", mine));
        }
        return out;
    }

    /**
     * A user's signed rounds that count for stats, newest first, as the overview filter narrows them: the days
     * from_date to to_date ("yyyy-MM-dd+00:00:00", both in), the ids in round_id, then rounds_limit rounds from
     * rounds_offset. A handicap benchmark narrows nothing here (no other players' figures are kept).
     */
    private List<JSONObject> statsRounds(long userId, Map<String, String> q) {
        List<JSONObject> rounds = all("round", r -> r.optLong("user_id") == userId && r.optInt("signed") == 1 && r.optInt("exclude_from_stats") != 1);
        rounds.sort((x, y) -> y.optString("validtime_start_utc_timestamp").compareTo(x.optString("validtime_start_utc_timestamp")));
        String from = q.getOrDefault("from_date", ""), to = q.getOrDefault("to_date", "");
        rounds.removeIf(r -> {
            String day = r.optString("validtime_start_utc_timestamp") + "          ";
            return !from.isEmpty() && day.substring(0, 10).compareTo(from.substring(0, 10)) < 0 || !to.isEmpty() && day.substring(0, 10).compareTo(to.substring(0, 10)) > 0;
        });
        if (q.containsKey("round_id")) {
            Set<String> ids = new HashSet<>(List.of(q.get("round_id").split(",")));
            rounds.removeIf(r -> !ids.contains(String.valueOf(r.optLong("id"))));
        }
        int offset = (int) Math.min(num(q.get("rounds_offset")), rounds.size());
        return rounds.subList(offset, q.containsKey("rounds_limit") ? (int) Math.min(rounds.size(), offset + num(q.get("rounds_limit"))) : rounds.size());
    }

    private static double pct(int part, int whole) {
        return whole == 0 ? 0 : 100.0 * part / whole;
    }

    private static JSONArray counts(Map<Integer, Integer> counts) throws JSONException {
        JSONArray a = new JSONArray();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) a.put(new JSONObject().put("key", e.getKey()).put("count", e.getValue()));
        return a;
    }

    /** Metres east and north from a to b (flat earth, fine across a hole). */
    private static double[] planar(JSONObject a, JSONObject b) {
        double lat = Math.toRadians(a.optDouble("latitude", 0));
        return new double[]{(b.optDouble("longitude", 0) - a.optDouble("longitude", 0)) * 111320 * Math.cos(lat),
                (b.optDouble("latitude", 0) - a.optDouble("latitude", 0)) * 110540};
    }

    private static double distance(JSONObject a, JSONObject b) {
        return metres(a.optDouble("latitude", 0), a.optDouble("longitude", 0), b.optDouble("latitude", 0), b.optDouble("longitude", 0));
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double la1 = Math.toRadians(lat1), la2 = Math.toRadians(lat2);
        double dLa = la2 - la1, dLo = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------------------------------
    // AI data: weather, elevation, club selection, distance density

    private Reply aiRoutes(String[] s, Map<String, String> q) throws JSONException {
        long id = num(s.length > 2 ? s[2] : null);
        switch (s.length > 1 ? s[1] : "") {
            case "weather": {
                double lat = Double.parseDouble(q.getOrDefault("lat", "0")), lng = Double.parseDouble(q.getOrDefault("lng", "0"));
                long now = System.currentTimeMillis() / 1000;
                JSONArray hourly = new JSONArray();
                for (int h = 0; h < 24; h++) hourly.put(weatherAt(lat, lng, (now / 3600 + h) * 3600));
                return ok(new JSONObject().put("data", new JSONObject().put("currently", weatherAt(lat, lng, now)).put("hourly", new JSONObject().put("data", hourly))));
            }
            case "elevation":
                return row("hole_index", id) == null ? notFound() : ok(new JSONObject().put("data", elevations(row("hole_index", id))));
            case "distance-density": {
                JSONArray data = new JSONArray();
                for (Map.Entry<Long, List<Double>> e : clubDistances(id).entrySet()) {
                    double mean = e.getValue().stream().mapToDouble(Double::doubleValue).average().orElse(0), var = 0;
                    for (double d : e.getValue()) var += (d - mean) * (d - mean) / e.getValue().size();
                    // One normal component a club: the mean and variance (25 m² at least) of its distances.
                    data.put(new JSONObject().put("club", e.getKey()).put("userId", id).put("mean", new JSONArray().put(mean))
                            .put("cov", new JSONArray().put(Math.max(25, var))).put("weight", new JSONArray().put(1.0)));
                }
                return ok(new JSONObject().put("data", data));
            }
            case "club-selection":
                return row("scorecard", num(q.get("scorecard_id"))) == null ? notFound() : ok(clubSelection(num(q.get("scorecard_id")), num(q.get("user_id"))));
            default:
                return notFound();
        }
    }

    /**
     * The weather at a place and time (seconds), in the units the app reads (°C, humidity 0..1, hPa, km/h, degrees):
     * temperature and humidity swing with the local sun time and the latitude, pressure and wind drift over days.
     */
    private static JSONObject weatherAt(double lat, double lng, long time) throws JSONException {
        double sun = ((time / 3600.0 + lng / 15) % 24 + 24) % 24, day = time / 86400.0, swing = Math.sin(2 * Math.PI * (sun - 9) / 24);
        double temperature = 27 - 0.3 * Math.abs(lat) + 6 * swing + 2 * Math.sin(day * 0.9 + lng);
        double humidity = Math.max(0.05, Math.min(0.98, 0.6 - 0.25 * swing + 0.15 * Math.sin(day * 1.3 + lat)));
        double wind = 10 + 9 * Math.sin(day * 2.1 + lng * 0.3);
        String icon = humidity > 0.85 ? (temperature < 1 ? "snow" : "rain") : wind > 17 ? "wind" : humidity > 0.7 ? "cloudy"
                : (humidity > 0.55 ? "partly-cloudy-" : "clear-") + (sun < 6 || sun >= 20 ? "night" : "day");
        String summary = icon.startsWith("partly") ? "Partly Cloudy" : icon.startsWith("clear") ? "Clear" : icon.equals("wind") ? "Windy"
                : icon.equals("cloudy") ? "Overcast" : icon.equals("rain") ? "Rain" : "Snow";
        return new JSONObject().put("time", time).put("icon", icon).put("summary", summary).put("temperature", Math.round(temperature * 10) / 10.0)
                .put("humidity", Math.round(humidity * 100) / 100.0).put("pressure", Math.round((1013 + 14 * Math.sin(day * 0.5 + lat * 0.1)) * 10) / 10.0)
                .put("windSpeed", Math.round(wind * 10) / 10.0).put("windBearing", Math.round(180 + 120 * Math.sin(day * 0.7 + lat)));
    }

    /**
     * Ground heights (m) of a hole by 9-character geohash, the key the app looks them up by: every such cell within
     * 30 m of the line from tee to green, on made-up gentle hills (above 0 everywhere; the app reads 0 as unknown).
     */
    private static JSONObject elevations(JSONObject hi) throws JSONException {
        double tLa = hi.getDouble("tee_latitude"), tLo = hi.getDouble("tee_longitude"), gLa = hi.getDouble("green_latitude"), gLo = hi.getDouble("green_longitude");
        double mLat = 111320, mLng = 111320 * Math.cos(Math.toRadians(tLa)), dx = (gLo - tLo) * mLng, dy = (gLa - tLa) * mLat;
        double cellLat = 180 / Math.pow(2, 22), cellLng = 360 / Math.pow(2, 23);
        double la0 = Math.floor((Math.min(tLa, gLa) - 30 / mLat + 90) / cellLat) * cellLat - 90 + cellLat / 2;
        double lo0 = Math.floor((Math.min(tLo, gLo) - 30 / mLng + 180) / cellLng) * cellLng - 180 + cellLng / 2;
        JSONObject data = new JSONObject();
        for (int i = 0; la0 + i * cellLat <= Math.max(tLa, gLa) + 30 / mLat; i++)
            for (int j = 0; lo0 + j * cellLng <= Math.max(tLo, gLo) + 30 / mLng; j++) {
                double la = la0 + i * cellLat, lo = lo0 + j * cellLng, px = (lo - tLo) * mLng, py = (la - tLa) * mLat;
                double t = Math.max(0, Math.min(1, (px * dx + py * dy) / Math.max(1, dx * dx + dy * dy)));
                if (Math.hypot(px - t * dx, py - t * dy) > 30) continue;
                double height = 60 + 12 * Math.sin(la * mLat / 150) + 8 * Math.cos(lo * mLng / 110);
                data.put(geohash(la, lo, 9), Math.round(height * 10) / 10.0);
            }
        return data;
    }

    private static String geohash(double lat, double lng, int length) {
        String base32 = "0123456789bcdefghjkmnpqrstuvwxyz";
        double[] la = {-90, 90}, lo = {-180, 180};
        StringBuilder out = new StringBuilder();
        for (int bit = 0, ch = 0; out.length() < length; bit++) {
            // Bits alternate, longitude first; each halves its range.
            double[] range = bit % 2 == 0 ? lo : la;
            double v = bit % 2 == 0 ? lng : lat, mid = (range[0] + range[1]) / 2;
            ch = ch << 1 | (v > mid ? 1 : 0);
            range[v > mid ? 0 : 1] = mid;
            if (bit % 5 == 4) {
                out.append(base32.charAt(ch));
                ch = 0;
            }
        }
        return out.toString();
    }

    /** The distances (m, to the next shot of the hole) of the user's shots by the club's equipment subtype; putts aside. */
    private Map<Long, List<Double>> clubDistances(long userId) {
        Map<Long, List<Double>> byClub = new TreeMap<>();
        for (JSONObject hole : all("hole", h -> row("round", h.optLong("round_id")) != null && row("round", h.optLong("round_id")).optLong("user_id") == userId)) {
            List<JSONObject> shots = all("shot", x -> x.optLong("hole_id") == hole.optLong("id"));
            shots.sort((x, y) -> Double.compare(x.optDouble("shot_round_sequence_number", 0), y.optDouble("shot_round_sequence_number", 0)));
            for (int i = 0; i + 1 < shots.size(); i++) {
                JSONObject shot = shots.get(i);
                long sub = shot.optLong("equipment_subtype_id") != 0 ? shot.optLong("equipment_subtype_id") : clubSubtype(row("user_equipment", shot.optLong("user_equipment_id")));
                if (sub != 0 && shot.optInt("putt_shot") != 1) byClub.computeIfAbsent(sub, k -> new ArrayList<>()).add(distance(shot, shots.get(i + 1)));
            }
        }
        return byClub;
    }

    /** The equipment subtype of a user's club, given on it or on its equipment; 0 when neither has one. */
    private long clubSubtype(JSONObject userEquipment) {
        if (userEquipment == null) return 0;
        JSONObject equipment = row("equipment", userEquipment.optLong("equipment_id"));
        return userEquipment.optLong("equipment_subtype_id") != 0 ? userEquipment.optLong("equipment_subtype_id") : equipment == null ? 0 : equipment.optLong("equipment_subtype_id");
    }

    /**
     * Club advice for the holes of a scorecard, in MessagePack as the app unpacks it: {"related": {"putts": the user's
     * putts a hole}, "data": {hole index id: [entry]}}. An entry is a lie: "point" [lat, lng] and "gfc" (2 tee, 4
     * fairway, 3 the bunker beside the green), the user's three clubs whose reach comes nearest to what is left to the
     * green ("club", subtype ids, best first) and where each lands on the line to the green ("target", [lng, lat] each).
     * From the tee, each next lie is where the best club lands, until the ball is within 20 m of the green's centre.
     */
    private byte[] clubSelection(long scorecardId, long userId) throws JSONException {
        Map<Long, List<Double>> distances = clubDistances(userId);
        Set<Long> clubs = new TreeSet<>();
        for (JSONObject ue : all("user_equipment", r -> r.optLong("user_id") == userId && !r.optBoolean("is_user_disabled"))) clubs.add(clubSubtype(ue));
        Predicate<Long> notClub = sub -> row("equipment_subtype", sub) == null || row("equipment_subtype", sub).optLong("equipment_type_id") != 1
                || row("equipment_subtype", sub).optString("name").equals("putter");
        clubs.removeIf(notClub);
        // A user without clubs of their own gets the default set.
        if (clubs.isEmpty()) for (JSONObject st : all("equipment_subtype", r -> r.optBoolean("is_default"))) clubs.add(st.optLong("id"));
        clubs.removeIf(notClub);
        Map<Long, Double> reach = new LinkedHashMap<>();
        for (long sub : clubs) {
            List<Double> d = distances.get(sub);
            if (d != null) d.sort(null);
            // A club without shots reaches by its rank: 230 m for the first (the driver), 15 m less for each next one.
            reach.put(sub, d != null ? d.get(d.size() / 2) : 230 - 15 * (row("equipment_subtype", sub).optInt("rank", 1) - 1));
        }
        JSONObject data = new JSONObject();
        for (JSONObject hi : all("hole_index", x -> x.optLong("scorecard_id") == scorecardId)) {
            double tLa = hi.getDouble("tee_latitude"), tLo = hi.getDouble("tee_longitude"), gLa = hi.getDouble("green_latitude"), gLo = hi.getDouble("green_longitude");
            JSONArray entries = new JSONArray();
            double[] lie = {tLa, tLo};
            for (int n = 0; n < 6 && metres(lie[0], lie[1], gLa, gLo) > 20; n++) {
                JSONObject entry = advice(lie, gLa, gLo, n == 0 ? 2 : 4, reach);
                entries.put(entry);
                JSONArray landing = entry.getJSONArray("target").getJSONArray(0);
                lie = new double[]{landing.getDouble(1), landing.getDouble(0)};
            }
            // The bunker where polygons() lays it: 22 m to the side of the green's centre.
            double mLat = 111320, mLng = 111320 * Math.cos(Math.toRadians(tLa)), dx = (gLo - tLo) * mLng, dy = (gLa - tLa) * mLat, len = Math.max(1, Math.hypot(dx, dy));
            entries.put(advice(new double[]{gLa - dx / len * 22 / mLat, gLo + dy / len * 22 / mLng}, gLa, gLo, 3, reach));
            data.put(String.valueOf(hi.optLong("id")), entries);
        }
        int holes = 0, putts = 0;
        for (JSONObject hole : all("hole", h -> row("round", h.optLong("round_id")) != null && row("round", h.optLong("round_id")).optLong("user_id") == userId)) {
            List<JSONObject> shots = all("shot", x -> x.optLong("hole_id") == hole.optLong("id"));
            if (shots.isEmpty()) continue;
            holes++;
            putts += (int) shots.stream().filter(x -> x.optInt("putt_shot") == 1).count();
        }
        // Two putts a hole until the user has played a hole.
        JSONObject answer = new JSONObject().put("related", new JSONObject().put("putts", holes == 0 ? 2.0 : (double) putts / holes)).put("data", data);
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            pack(packer, answer);
            return packer.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject advice(double[] lie, double gLa, double gLo, int gfc, Map<Long, Double> reach) throws JSONException {
        double left = metres(lie[0], lie[1], gLa, gLo);
        List<Map.Entry<Long, Double>> nearest = new ArrayList<>(reach.entrySet());
        nearest.sort((x, y) -> Double.compare(Math.abs(x.getValue() - left), Math.abs(y.getValue() - left)));
        JSONArray club = new JSONArray(), target = new JSONArray();
        for (Map.Entry<Long, Double> c : nearest.subList(0, Math.min(3, nearest.size()))) {
            double f = Math.min(c.getValue(), left) / Math.max(1, left);
            club.put(c.getKey().intValue());
            target.put(new JSONArray().put(lie[1] + (gLo - lie[1]) * f).put(lie[0] + (gLa - lie[0]) * f));
        }
        return new JSONObject().put("point", new JSONArray().put(lie[0]).put(lie[1])).put("gfc", gfc).put("club", club).put("target", target);
    }

    private static void pack(MessageBufferPacker p, Object v) throws IOException, JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            p.packMapHeader(o.length());
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                p.packString(k);
                pack(p, o.get(k));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            p.packArrayHeader(a.length());
            for (int i = 0; i < a.length(); i++) pack(p, a.get(i));
        } else if (v instanceof Integer || v instanceof Long) {
            p.packLong(((Number) v).longValue());
        } else if (v instanceof Number) {
            p.packDouble(((Number) v).doubleValue());
        } else {
            p.packString(String.valueOf(v));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Courses

    private Reply courseSearch(JSONObject b) throws JSONException {
        JSONObject f = b.optJSONObject("query_filter") == null ? new JSONObject() : b.getJSONObject("query_filter");
        String text = f.optString("city_or_name").toLowerCase(Locale.US), country = f.optString("country").toLowerCase(Locale.US);
        List<JSONObject> list = all("golfcourse", c -> (c.optString("name").toLowerCase(Locale.US).contains(text)
                || c.optJSONObject("address").optString("city").toLowerCase(Locale.US).contains(text))
                && (c.optJSONObject("country").optString("name").toLowerCase(Locale.US).startsWith(country)
                        || c.optJSONObject("country").optString("code").equalsIgnoreCase(country)));
        list.sort((x, y) -> x.optString("name").compareTo(y.optString("name")));
        Map<String, String> paging = Map.of("offset", b.optString("offset", "0"), "limit", b.optString("limit", "10"));
        JSONObject out = page(list, paging, null);
        for (JSONObject c : rows(out.getJSONArray("objects"))) {
            group(out, "golfcourse", c);
            if (b.optString("with").contains("scorecard"))
                for (JSONObject sc : all("scorecard", x -> x.optLong("golfcourse_id") == c.optLong("id"))) group(out, "scorecard", sc);
        }
        if (!out.has("golfcourse")) out.put("golfcourse", new JSONObject());
        return ok(out);
    }

    private JSONObject courseDetails(long courseId) throws JSONException {
        JSONObject out = new JSONObject();
        JSONObject course = row("golfcourse", courseId);
        if (course == null) return out;
        group(out, "golfcourse", course);
        for (JSONObject sc : all("scorecard", x -> x.optLong("golfcourse_id") == courseId)) {
            group(out, "scorecard", sc);
            for (JSONObject hi : all("hole_index", x -> x.optLong("scorecard_id") == sc.optLong("id"))) group(out, "hole_index", hi);
        }
        return out;
    }

    /** The hole's outline (gfc 0), green, tee, fairway and a bunker for each hole, laid out from its tee and green coordinates, and its pin. */
    private JSONObject polygons(long scorecardId) throws JSONException {
        JSONObject holes = new JSONObject(), pins = new JSONObject();
        for (JSONObject hi : all("hole_index", x -> x.optLong("scorecard_id") == scorecardId)) {
            double tLa = hi.getDouble("tee_latitude"), tLo = hi.getDouble("tee_longitude"), gLa = hi.getDouble("green_latitude"), gLo = hi.getDouble("green_longitude");
            double mLat = 111320, mLng = 111320 * Math.cos(Math.toRadians(tLa));
            double dx = (gLo - tLo) * mLng, dy = (gLa - tLa) * mLat, len = Math.max(1, Math.hypot(dx, dy));
            double ux = dx / len, uy = dy / len; // along the hole, in metres
            int holeno = hi.getInt("holeno");
            JSONArray list = new JSONArray();
            list.put(polygon(holeno, 0, tLa, tLo, ux, uy, -20, len + 30, 35, mLat, mLng));
            list.put(polygon(holeno, 1, gLa, gLo, ux, uy, -14, 14, 14, mLat, mLng));
            list.put(polygon(holeno, 2, tLa, tLo, ux, uy, -5, 5, 8, mLat, mLng));
            if (len > 200) {
                double fLa = tLa + uy * (len / 2 + 20) / mLat, fLo = tLo + ux * (len / 2 + 20) / mLng;
                list.put(polygon(holeno, 4, fLa, fLo, ux, uy, -(len / 2 - 100), len / 2 - 80, 18, mLat, mLng));
            }
            list.put(polygon(holeno, 3, gLa - ux * 22 / mLat, gLo + uy * 22 / mLng, ux, uy, -5, 5, 6, mLat, mLng));
            holes.put(String.valueOf(holeno), list);
            pins.put(String.valueOf(holeno), new JSONObject().put("id", hi.optLong("id")).put("hole_index_id", hi.optLong("id")).put("pin_position_source_id", 1)
                    .put("latitude", String.valueOf(gLa)).put("longitude", String.valueOf(gLo)));
        }
        // Pins stand at the green centres; both parts are keyed by scorecard id, then hole number.
        return new JSONObject().put("scorecard_id", scorecardId).put("scorecard_polygon", new JSONArray().put(new JSONObject().put(String.valueOf(scorecardId), holes)))
                .put("pin_position", new JSONArray().put(new JSONObject().put(String.valueOf(scorecardId), pins))).put("hole_polygon", new JSONObject());
    }

    /** A rectangle around (la, lo): from back to front metres along the hole, half its width across. */
    private static JSONObject polygon(int holeno, int gfcId, double la, double lo, double ux, double uy, double back, double front, double half,
                                      double mLat, double mLng) throws JSONException {
        JSONArray coordinates = new JSONArray();
        double[][] corners = {{back, -half}, {front, -half}, {front, half}, {back, half}, {back, -half}};
        for (double[] c : corners) {
            double ex = ux * c[0] + uy * c[1], ny = uy * c[0] - ux * c[1];
            coordinates.put(new JSONArray().put(lo + ex / mLng).put(la + ny / mLat));
        }
        return new JSONObject().put("holeno", holeno).put("gfc_id", gfcId).put("coordinates", coordinates)
                .put("centroid", new JSONObject().put("latitude", la + uy * (back + front) / 2 / mLat).put("longitude", lo + ux * (back + front) / 2 / mLng));
    }

    // ---------------------------------------------------------------------------------------
    // Coaching topics and messages

    private Reply topicRoutes(String method, String[] s, Map<String, String> q, JSONObject body, long me) throws JSONException {
        boolean isMessage = s[0].equals("message");
        long id = num(s.length > 1 ? s[1] : null);
        if (isMessage && id == 0 && method.equals("POST")) {
            long other = body.optLong("user_id");
            JSONObject topic = insert("topic", new JSONObject().put("creator_id", me).put("user_id", other == 0 ? me : other)
                    .put("subject", body.optString("subject")).put("topic_context_id", 1).put("topic_context", new JSONObject().put("id", 1).put("name", "coaching"))
                    .put("contributor_id", new JSONArray().put(me)).put("document_utc_timestamp", now()));
            JSONObject m = insert("message", new JSONObject().put("topic_id", topic.optLong("id")).put("user_id", me).put("body", body.optString("body")));
            if (other != 0 && other != me) notify(other, "message", me, new JSONObject().put("topic_id", topic.optLong("id")));
            return ok(group(group(new JSONObject(), "topic", topic), "message", m));
        }
        if (id == 0) {
            long user = num(q.get("user_id"));
            return listReply("topic", t -> (t.optLong("creator_id") == me || t.optLong("user_id") == me) && (user == 0 || t.optLong("user_id") == user), q, me, "message");
        }
        if (!isMessage && s.length > 2 && s[2].equals("message")) {
            JSONObject row = row("topic", id);
            if (row == null) return notFound();
            if (method.equals("POST")) {
                JSONObject m = insert("message", new JSONObject().put("topic_id", id).put("user_id", me).put("parent_message_id", body.optLong("parent_message_id"))
                        .put("body", body.optString("body")));
                row.put("modified_utc_timestamp", now());
                return ok(group(new JSONObject(), "message", m));
            }
            return listReply("message", m -> m.optLong("topic_id") == id, q, me, null);
        }
        // The app names a topic as message/{id} and a message as topic/{id}: the subject goes to the first, a body to the second, and so do the deletes.
        String type = isMessage ? "topic" : "message";
        JSONObject row = row(type, id);
        if (row == null) return notFound();
        if (method.equals("DELETE")) {
            table(type).remove(id);
            if (isMessage) table("message").values().removeIf(m -> m.optLong("topic_id") == id);
            return success();
        }
        if (method.equals("PUT")) merge(row, body);
        return ok(group(new JSONObject(), type, row));
    }

    // ---------------------------------------------------------------------------------------
    // Challenges

    private Reply challengeRoutes(String method, String[] s, Map<String, String> q, JSONObject body, long me) throws JSONException {
        if (s.length == 1) {
            // A POST without a body is a list query, as the challenge list batch sends it.
            if (method.equals("POST") && body.length() > 0) {
                JSONObject c = insert("challenge", merge(new JSONObject().put("user_id", me).put("status", 1), body));
                // The type comes as its name and is kept as the {name, id} object that challenges carry.
                if (c.opt("challenge_type") instanceof String)
                    c.put("challenge_type", new JSONObject().put("name", c.getString("challenge_type")).put("id", 3)).put("challenge_type_id", 3);
                insert("challenge_user", new JSONObject().put("challenge_id", c.optLong("id")).put("user_id", me).put("status", 1));
                c.put("challenge_user_count", playerCount(c.optLong("id")));
                return ok(group(new JSONObject().put("id", c.optLong("id")), "challenge", c));
            }
            // The list is a "challenge" array, with the caller's own challenge_user row per challenge id.
            List<JSONObject> list = all("challenge", c -> (c.optLong("user_id") == me || member(c.optLong("id"), me))
                    && (!q.containsKey("status") || String.valueOf(c.optInt("status")).equals(q.get("status"))));
            list.sort((x, y) -> x.optString("end_utc_timestamp").compareTo(y.optString("end_utc_timestamp")));
            for (JSONObject c : list) c.put("challenge_user_count", playerCount(c.optLong("id")));
            JSONObject out = page(list, q, "challenge").put("challenge_user", new JSONObject());
            for (JSONObject c : list) {
                JSONObject cu = find("challenge_user", u -> u.optLong("challenge_id") == c.optLong("id") && u.optLong("user_id") == me);
                if (cu != null) out.getJSONObject("challenge_user").put(String.valueOf(c.optLong("id")), cu);
                group(out, "golfcourse", row("golfcourse", c.optLong("golfcourse_id_restriction")));
            }
            return ok(out);
        }
        JSONObject c = row("challenge", num(s[1]));
        if (c == null) return notFound();
        long cid = c.optLong("id");
        boolean owner = c.optLong("user_id") == me;
        switch (s.length > 2 ? s[2] : "") {
            case "":
                if (method.equals("DELETE")) {
                    if (!owner) return new Reply(403, "{\"error\":\"forbidden\"}");
                    table("challenge").remove(cid);
                    table("challenge_user").values().removeIf(u -> u.optLong("challenge_id") == cid);
                    return ok(new JSONObject().put("success", true).put("deleted_challenge_id", cid));
                }
                if (method.equals("PUT")) {
                    if (!owner) return new Reply(403, "{\"error\":\"forbidden\"}");
                    // The attribute_value sent (presentation_data on a rename) is merged into the stored one.
                    if (c.optJSONObject("attribute_value") != null && body.optJSONObject("attribute_value") != null)
                        body.put("attribute_value", merge(c.getJSONObject("attribute_value"), body.getJSONObject("attribute_value")));
                    merge(c, body);
                    JSONObject updated = new JSONObject().put("challenge", c).put("attribute_value", c.optJSONObject("attribute_value"));
                    return ok(challengeJson(new JSONObject().put("success", true).put("updated_challenge", updated), c, me));
                }
                return ok(challengeJson(new JSONObject(), c, me));
            case "user": {
                JSONArray ids = body.optJSONArray("user_id"), done = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    long uid = ids.getLong(i);
                    if (row("user", uid) == null) continue;
                    table("challenge_user").values().removeIf(u -> u.optLong("challenge_id") == cid && u.optLong("user_id") == uid);
                    if (!method.equals("DELETE")) insert("challenge_user", new JSONObject().put("challenge_id", cid).put("user_id", uid).put("status", 1));
                    done.put(uid);
                }
                return ok(new JSONObject().put(method.equals("DELETE") ? "deleted_challenge_user" : "added_user_id", done));
            }
            case "invite": {
                // {user_id: [..]} or, for teams, {user: [{team_id, user_id | email | sms}]}; invited players wait (status 0) until they join.
                JSONArray ids = body.optJSONArray("user_id"), players = body.optJSONArray("user"), invited = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    long uid = ids.getLong(i);
                    if (row("user", uid) == null) continue;
                    notify(uid, "challenge", me, new JSONObject().put("challenge_id", cid));
                    if (!member(cid, uid)) insert("challenge_user", new JSONObject().put("challenge_id", cid).put("user_id", uid).put("status", 0));
                    invited.put(uid);
                }
                // Players without an account are invited at the e-mail address or phone number picked for them; kept on the challenge.
                for (String kind : new String[]{"email", "sms"}) if (body.optJSONArray(kind) != null) c.put("invited_" + kind, body.getJSONArray(kind));
                for (int i = 0; players != null && i < players.length(); i++) {
                    JSONObject player = players.getJSONObject(i);
                    if (row("user", player.optLong("user_id")) == null) continue;
                    if (player.optLong("user_id") != me) notify(player.optLong("user_id"), "challenge", me, new JSONObject().put("challenge_id", cid));
                    insert("team_user", new JSONObject().put("team_id", player.optLong("team_id")).put("user_id", player.optLong("user_id"))
                            .put("status", player.optLong("user_id") == me ? 1 : 0));
                }
                return ok(new JSONObject().put("success", true).put("added_user_id", invited));
            }
            case "team":
                c.put("team_id", body.optJSONArray("team_id"));
                return success();
            case "round": {
                JSONArray ids = body.optJSONArray("round_id"), done = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject r = row("round", ids.getLong(i));
                    if (r == null || r.optLong("user_id") != me) continue;
                    // A round is in a challenge once, however often it is added.
                    if (find("challenge_round", x -> x.optLong("challenge_id") == cid && x.optLong("round_id") == r.optLong("id")) == null)
                        insert("challenge_round", new JSONObject().put("challenge_id", cid).put("round_id", r.optLong("id")).put("user_id", me));
                    done.put(r.optLong("id"));
                }
                return ok(new JSONObject().put("added_round_id", done));
            }
            case "game":
                // The game view carries its one challenge as the object itself, not grouped by id.
                return ok(challengeJson(new JSONObject(), c, me).put("challenge", c));
            case "press": {
                // The press goes with the caller's team in the challenge, from the next hole to play.
                JSONArray teams = c.optJSONArray("team_id");
                long team = 0;
                for (JSONObject tu : all("team_user", x -> x.optLong("user_id") == me))
                    for (int i = 0; teams != null && i < teams.length(); i++) if (teams.optLong(i) == tu.optLong("team_id")) team = tu.optLong("team_id");
                JSONObject nassau = challengeJson(new JSONObject(), c, me).optJSONObject("nassau");
                insert("challenge_press", new JSONObject().put("challenge_id", cid).put("user_id", me).put("options", body.opt("options"))
                        .put("team_id", team).put("holeno", nassau == null ? 1 : nassau.optInt("current_holeno")));
                return success();
            }
            case "activity_feed":
                insert("activity", new JSONObject().put("type", CHALLENGE_COMMENT_ACTIVITY).put("user_id", me).put("activity_feed_user_id", me)
                        .put("comment_count", 0).put("activity_utc_timestamp", now())
                        .put("data", new JSONObject().put("challenge_id", cid).put("body", body.optString("body")).put("challenge", c)));
                return success();
            case "branch_url":
                return branch("challenge", cid);
            default:
                return notFound();
        }
    }

    /** Strokes over par in the challenge's rounds; players without a round rank last. */
    private static int overPar(JSONObject player) {
        JSONObject all = player.optJSONObject("user_stats").optJSONObject("all");
        return all.optInt("total_round") == 0 ? Integer.MAX_VALUE : all.optInt("under_over");
    }

    /** A challenge's challenge_user_count: its challenge_user rows, whatever their status. */
    private int playerCount(long challengeId) {
        return all("challenge_user", u -> u.optLong("challenge_id") == challengeId).size();
    }

    private boolean member(long challengeId, long user) {
        return find("challenge_user", u -> u.optLong("challenge_id") == challengeId && u.optLong("user_id") == user) != null;
    }

    private JSONObject challengeJson(JSONObject out, JSONObject c, long me) throws JSONException {
        long cid = c.optLong("id");
        group(out, "challenge", c.put("challenge_user_count", playerCount(cid)));
        // The leaderboard: each player's rounds in the challenge, summed ("all") and the best one,
        // ranked by strokes over par; the game entries score the best round's holes Stableford-wise.
        List<JSONObject> players = all("challenge_user", u -> u.optLong("challenge_id") == cid);
        for (JSONObject cu : players) {
            JSONObject sum = new JSONObject().put("total_round", 0).put("total_holes", 0).put("under_over", 0).put("total_par", 0), best = null;
            for (JSONObject cr : all("challenge_round", x -> x.optLong("challenge_id") == cid && x.optLong("user_id") == cu.optLong("user_id"))) {
                JSONObject r = row("round", cr.optLong("round_id"));
                if (r == null) continue;
                JSONObject st = roundStats(r);
                group(group(out, "round", r), "round_stats", st);
                sum.put("total_round", sum.getInt("total_round") + 1).put("total_holes", sum.getInt("total_holes") + st.getInt("total_holes"))
                        .put("under_over", sum.getInt("under_over") + st.getInt("under_over")).put("total_par", sum.getInt("total_par") + st.getInt("par"));
                if (best == null || st.getInt("under_over") < best.getInt("under_over"))
                    best = new JSONObject().put("round_id", st.optLong("round_id")).put("total_round", 1).put("total_holes", st.getInt("total_holes"))
                            .put("under_over", st.getInt("under_over")).put("total_par", st.getInt("par"));
            }
            cu.put("user_stats", new JSONObject().put("all", sum).put("best", best == null ? new JSONObject() : best));
            JSONObject u = row("user", cu.optLong("user_id"));
            if (u != null) cu.put("user", new JSONObject().put("id", u.optLong("id")).put("username", u.optString("username"))
                    .put("firstname", u.optString("firstname")).put("lastname", u.optString("lastname")).put("fullname", fullname(u)));
        }
        players.sort((x, y) -> Integer.compare(overPar(x), overPar(y)));
        JSONArray games = new JSONArray();
        for (int i = 0; i < players.size(); i++) {
            JSONObject cu = players.get(i);
            int uo = overPar(cu), pos = i + 1;
            while (pos > 1 && overPar(players.get(pos - 2)) == uo) pos--;
            boolean tie = players.stream().filter(p -> overPar(p) == uo).count() > 1;
            JSONObject rank = new JSONObject().put("pos", pos).put("tie", tie);
            cu.put("rank", rank);
            group(out, "challenge_user", cu);
            group(out, "user", userOut(row("user", cu.optLong("user_id")), me));
            JSONObject holes = new JSONObject();
            int points = 0;
            JSONObject best = row("round", cu.getJSONObject("user_stats").getJSONObject("best").optLong("round_id"));
            for (JSONObject h : best == null ? List.<JSONObject>of() : all("hole", x -> x.optLong("round_id") == best.optLong("id"))) {
                JSONObject hs = holeStats(h);
                int p = Math.max(0, 2 + hs.getInt("par") - hs.getInt("score"));
                points += p;
                holes.put(String.valueOf(h.optInt("holeno")), new JSONObject().put("score", hs.getInt("score"))
                        .put("under_over", hs.getInt("score") - hs.getInt("par")).put("game_points", p));
            }
            games.put(new JSONObject().put("id", cu.optLong("id")).put("challenge_id", cid).put("user_id", new JSONArray().put(cu.optLong("user_id")))
                    .put("status", cu.optInt("status")).put("game_stats", new JSONObject().put("game_points", points).put("rank", rank).put("holeno_stats", holes.length() == 0 ? null : holes)));
        }
        for (JSONObject press : all("challenge_press", x -> x.optLong("challenge_id") == cid)) group(out, "challenge_press", press);
        JSONArray teams = c.optJSONArray("team_id");
        for (int i = 0; teams != null && i < teams.length(); i++) {
            long team = teams.optLong(i);
            List<JSONObject> members = all("team_user", t -> t.optLong("team_id") == team);
            if (row("team", team) != null) group(out, "team", new JSONObject(row("team", team).toString()).put("team_user", new JSONArray(members)));
            // A team's players go under its id, as the app's team user list reads them.
            if (out.optJSONObject("team_user") == null) out.put("team_user", new JSONObject());
            out.getJSONObject("team_user").put(String.valueOf(team), new JSONArray(members));
            for (JSONObject m : members) group(out, "user", userOut(row("user", m.optLong("user_id")), me));
        }
        JSONObject av = c.optJSONObject("attribute_value");
        if (teams != null && teams.length() == 2) {
            // A team challenge (match play, Nassau) has one game per team.
            JSONArray teamGames = new JSONArray();
            long[] t = {teams.optLong(0), teams.optLong(1)};
            TreeMap<Integer, int[]> best = teamGames(cid, t, teamGames);
            if (av != null && av.optString("game_type").startsWith("nassau"))
                return out.put("nassau", nassau(cid, t, best, av.optJSONObject("nassau_initial_bets"))).put("challenge_game", teamGames);
            // Match play: a team's points are the holes it won.
            for (int[] b : best.values()) if (holeWinner(b) >= 0) {
                JSONObject gs = teamGames.getJSONObject(holeWinner(b)).getJSONObject("game_stats");
                gs.put("game_points", gs.getInt("game_points") + 1);
            }
            return out.put("challenge_game", teamGames);
        }
        return out.put("challenge_game", games);
    }

    /**
     * One game per team: its players and their scores per hole in their rounds in the challenge (no holeno_stats while it has
     * no hole, as the other games); returns each team's best score per hole.
     */
    private TreeMap<Integer, int[]> teamGames(long cid, long[] t, JSONArray games) throws JSONException {
        TreeMap<Integer, int[]> best = new TreeMap<>();
        for (int k = 0; k < 2; k++) {
            int team = k;
            JSONArray users = new JSONArray();
            JSONObject holes = new JSONObject();
            for (JSONObject tu : all("team_user", x -> x.optLong("team_id") == t[team])) {
                long uid = tu.optLong("user_id");
                users.put(uid);
                for (JSONObject cr : all("challenge_round", x -> x.optLong("challenge_id") == cid && x.optLong("user_id") == uid))
                    for (JSONObject h : all("hole", x -> x.optLong("round_id") == cr.optLong("round_id"))) {
                        int score = holeStats(h).getInt("score");
                        String no = String.valueOf(h.optInt("holeno"));
                        if (!holes.has(no)) holes.put(no, new JSONObject().put("score", new JSONObject()));
                        holes.getJSONObject(no).getJSONObject("score").put(String.valueOf(uid), score);
                        int[] b = best.computeIfAbsent(h.optInt("holeno"), x -> new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE});
                        b[team] = Math.min(b[team], score);
                    }
            }
            games.put(new JSONObject().put("id", t[k]).put("challenge_id", cid).put("team_id", t[k]).put("user_id", users).put("status", 1)
                    .put("game_stats", new JSONObject().put("game_points", 0).put("holeno_stats", holes.length() == 0 ? null : holes)));
        }
        return best;
    }

    /**
     * Nassau between the two teams t, hole by hole from their best scores (teamGames): the lower one wins the hole. The front
     * (1-9), back (10-18) and overall (1-18) matches, and one more for each side a press names, from its hole to the side's
     * end; a match ends once its last hole is played. A press is processed once its hole is played; a team that is down in a
     * match in play may press it.
     */
    private JSONObject nassau(long cid, long[] t, TreeMap<Integer, int[]> best, JSONObject bets) throws JSONException {
        int last = best.isEmpty() ? 0 : best.lastKey();
        List<JSONObject> matches = new ArrayList<>();
        for (String side : new String[]{"front", "back", "overall"}) matches.add(match(side, side.equals("back") ? 10 : 1, bets, 0));
        JSONArray presses = new JSONArray(), processed = new JSONArray(), finished = new JSONArray();
        for (JSONObject p : all("challenge_press", x -> x.optLong("challenge_id") == cid)) {
            JSONObject press = new JSONObject().put("user_id", p.optLong("user_id")).put("team_id", p.optLong("team_id")).put("holeno", p.optInt("holeno")).put("options", p.opt("options"));
            presses.put(press);
            if (p.optInt("holeno") <= last) processed.put(press);
            for (int i = 0; p.optJSONArray("options") != null && i < p.getJSONArray("options").length(); i++)
                matches.add(match(p.getJSONArray("options").getString(i), p.optInt("holeno"), bets, p.optLong("team_id")));
        }
        JSONObject current = null, overall = null, whoCanPress = new JSONObject();
        double[] points = new double[2];
        for (JSONObject m : matches) {
            int[] won = new int[2];
            for (Map.Entry<Integer, int[]> e : best.entrySet())
                if (e.getKey() >= m.getInt("start_holeno") && e.getKey() <= m.getInt("end_holeno") && holeWinner(e.getValue()) >= 0)
                    won[holeWinner(e.getValue())]++;
            m.put("holes_won_in_match", new JSONObject().put(String.valueOf(t[0]), won[0]).put(String.valueOf(t[1]), won[1]));
            if (last >= m.getInt("end_holeno")) {
                finished.put(m.put("winner", won[0] == won[1] ? 0 : t[won[0] > won[1] ? 0 : 1]).put("is_tie", won[0] == won[1]));
                if (won[0] != won[1]) points[won[0] > won[1] ? 0 : 1] += m.getDouble("points");
            }
            else if (m.getJSONArray("options").getString(0).equals("overall")) overall = m;
            else if (m.getInt("start_holeno") <= last + 1) current = m;
        }
        for (int k = 0; k < 2; k++) {
            JSONArray can = new JSONArray();
            for (JSONObject m : new JSONObject[]{current, overall}) {
                JSONObject won = m == null ? null : m.getJSONObject("holes_won_in_match");
                if (won != null && won.getInt(String.valueOf(t[k])) < won.getInt(String.valueOf(t[1 - k]))) can.put(m.getJSONArray("options").getString(0));
            }
            if (can.length() > 0) whoCanPress.put(String.valueOf(t[k]), can);
        }
        return new JSONObject().put("initial_bets", bets).put("presses", presses).put("presses_processed", processed).put("finished_matches", finished)
                .put("current_match", current).put("current_match_overall", overall).put("who_can_press", whoCanPress)
                .put("points_accrued", new JSONObject().put(String.valueOf(t[0]), points[0]).put(String.valueOf(t[1]), points[1]))
                .put("current_holeno", last + 1).put("remaining_holes", Math.max(0, 18 - last)).put("game_over", last >= 18);
    }

    /** The team (0 or 1) whose best score on a hole is the lower, -1 for a halved hole or one a team hasn't played. */
    private static int holeWinner(int[] best) {
        return best[0] == Integer.MAX_VALUE || best[1] == Integer.MAX_VALUE || best[0] == best[1] ? -1 : best[0] < best[1] ? 0 : 1;
    }

    private static JSONObject match(String side, int start, JSONObject bets, long presser) throws JSONException {
        return new JSONObject().put("start_holeno", start).put("end_holeno", side.equals("front") ? 9 : 18).put("options", new JSONArray().put(side))
                .put("points", bets == null ? 1 : bets.optDouble(side, 1)).put("presser", presser);
    }

    // ---------------------------------------------------------------------------------------
    // Equipment and other plain tables

    private Reply crud(String type, String method, long id, Map<String, String> q, JSONObject body, long me) throws JSONException {
        boolean perUser = type.equals("user_equipment") || type.equals("user_tag_user_equipment");
        if (type.equals("user_tag_user_equipment") && id == 0 && method.equals("POST")) {
            // The tag is the user's own (user_tag_id), or known by its serial number: its manufacturing tag (labelled with
            // the serial) and the user's tag are made on first use, a Pro tag, as paired by its Pro serial number.
            JSONObject tag = body.has("user_tag_id") ? find("user_tag", t -> t.optLong("user_id") == me && t.optLong("id") == body.optLong("user_tag_id")) : null;
            if (tag == null && body.has("user_tag_id")) return notFound();
            if (tag == null) {
                String serial = body.optString("pro_tag_serial_number");
                JSONObject mt = find("manufacturing_tag", t -> t.optString("tag_identifier").equals(serial));
                if (mt == null) mt = insert("manufacturing_tag", new JSONObject().put("tag_identifier", serial)
                        .put("tag_label_id", insert("tag_label", new JSONObject().put("name", serial).put("display_name", serial)).optLong("id")));
                long mtId = mt.optLong("id");
                tag = find("user_tag", t -> t.optLong("user_id") == me && t.optLong("manufacturing_tag_id") == mtId);
                if (tag == null) tag = insert("user_tag", new JSONObject().put("user_id", me).put("manufacturing_tag_id", mtId).put("manufacturing_tag", mt)
                        .put("tag_type", "PRO").put("tag_label_id", mt.optLong("tag_label_id")));
            }
            long tagId = tag.optLong("id");
            table("user_tag_user_equipment").values().removeIf(r -> r.optLong("user_id") == me && r.optLong("user_tag_id") == tagId);
            JSONObject link = insert("user_tag_user_equipment", new JSONObject().put("user_id", me).put("user_tag_id", tagId).put("user_equipment_id", body.optLong("user_equipment_id")));
            return ok(group(group(new JSONObject().put("id", link.optLong("id")), "user_tag_user_equipment", link), "user_tag", tag));
        }
        if (type.equals("user_equipment") && id == 0 && method.equals("GET")) return ok(equipmentJson(listJson(type, r -> r.optLong("user_id") == me, q, me, null), me));
        if (id == 0) {
            if (method.equals("POST")) {
                JSONObject fields = body.optJSONObject(type) != null ? body.getJSONObject(type) : body;
                JSONObject row = insert(type, merge(new JSONObject().put(perUser ? "user_id" : "created_by_user_id", me), fields));
                if (type.equals("user_equipment")) equipmentOf(row);
                return ok(group(new JSONObject().put("id", row.optLong("id")), type, row));
            }
            Map<String, String> filters = new HashMap<>(q);
            return listReply(type, r -> (!perUser || r.optLong("user_id") == me) && filters.entrySet().stream()
                    .allMatch(e -> !r.has(e.getKey()) || r.optString(e.getKey()).equals(e.getValue())), q, me, null);
        }
        JSONObject row = row(type, id);
        if (row == null || perUser && row.optLong("user_id") != me) return notFound();
        if (method.equals("DELETE")) {
            table(type).remove(id);
            return ok(new JSONObject().put("success", true).put("id", id).put("lifecycle_status", 0));
        }
        if (method.equals("PUT") || method.equals("POST")) merge(row, body).put("modified_utc_timestamp", now());
        if (type.equals("user_equipment")) equipmentOf(row);
        // A club's disabled flag arrives as 0/1 and is kept as the boolean the app reads.
        if (row.has("is_user_disabled")) row.put("is_user_disabled", row.optBoolean("is_user_disabled") || row.optInt("is_user_disabled") == 1);
        return ok(group(new JSONObject().put("success", true).put("id", id), type, row));
    }

    /** A club picked by its model range: the equipment (that model in that subtype) is found or made, and the club names it. */
    private void equipmentOf(JSONObject club) throws JSONException {
        if (!club.has("model_range_id")) return;
        long range = club.optLong("model_range_id"), subtype = club.optLong("equipment_subtype_id");
        JSONObject equipment = find("equipment", e -> e.optLong("model_range_id") == range && e.optLong("equipment_subtype_id") == subtype);
        if (equipment == null) equipment = insert("equipment", new JSONObject().put("model_range_id", range).put("equipment_subtype_id", subtype));
        club.put("equipment_id", equipment.optLong("id"));
    }

    private Reply branch(String kind, long id) throws JSONException {
        return ok(new JSONObject().put("status", 200).put("success", true).put("message", url() + "link/" + kind + "/" + id));
    }

    /** A notification for user about what from did; its message text names the kind, as the app reads it. */
    private void notify(long user, String type, long from, JSONObject data) throws JSONException {
        // The app's notification type ids: 3 follow, 2 comment, 22 like, 20 challenge at a course (13 without one), 23 coaching, 24 note.
        Map<String, Integer> types = Map.of("follow", 3, "comment", 2, "like", 22, "challenge", 20, "student", 23, "message", 24);
        JSONObject activity = row("activity", data.optLong("activity_id")), challenge = row("challenge", data.optLong("challenge_id"));
        String text;
        switch (type) {
            case "follow": text = "is now following you"; break;
            case "comment": text = activity != null && activity.has("round_id") ? "commented on your round" : "commented on your story"; break;
            case "like": text = "likes your round"; break;
            case "challenge": text = "has challenged you to a " + (challenge == null ? "challenge" : challenge.optString("display_name", "challenge")); break;
            case "student": text = "added you as a coach"; break;
            default: text = "sent you a message"; break;
        }
        if (activity != null && activity.has("round_id")) data.put("round_id", activity.optLong("round_id"));
        if (challenge != null) data.put("challenge", challenge);
        JSONObject course = challenge == null ? null : row("golfcourse", challenge.optLong("golfcourse_id_restriction"));
        if (course != null) data.put("golfcourse_id", course.optLong("id"));
        JSONObject topic = row("topic", data.optLong("topic_id"));
        if (topic != null) data.put("topic", topic);
        JSONObject actor = userOut(row("user", from), user);
        data.put("user_id", from).put("user", actor).put("message", new JSONObject().put("subject", type).put("url", "")
                .put("body_text", (fullname(actor).isEmpty() ? actor.optString("username") : fullname(actor)) + " " + text));
        insert("user_notification", new JSONObject().put("user_id", user).put("notification_type_id", type.equals("challenge") && course == null ? 13 : types.get(type))
                .put("workflow_status", 0).put("data", data));
    }

    // ---------------------------------------------------------------------------------------
    // Lists and storage

    private Reply listReply(String type, Predicate<JSONObject> filter, Map<String, String> q, long me, String related) throws JSONException {
        return ok(listJson(type, filter, q, me, related));
    }

    /** {type: {id: row}, "objects": [row], "resultset_info"} with the users the rows name, one page of them. */
    private JSONObject listJson(String type, Predicate<JSONObject> filter, Map<String, String> q, long me, String related) throws JSONException {
        List<JSONObject> list = all(type, filter);
        if (type.equals("user_notification") || type.equals("topic")) list.sort((x, y) -> Long.compare(y.optLong("id"), x.optLong("id")));
        if (type.equals("user")) list.replaceAll(u -> userOut(u, me));
        JSONObject out = page(list, q, null);
        out.put(type, new JSONObject());
        for (JSONObject r : rows(out.getJSONArray("objects"))) {
            group(out, type, r);
            if ("user_stats".equals(related)) group(out, "user_stats", userStats(r.optLong("id")));
            for (String k : new String[]{"user_id", "creator_id", "student_id"})
                if (row("user", r.optLong(k)) != null) group(out, "user", userOut(row("user", r.optLong(k)), me));
            if (r.optJSONObject("data") != null && row("user", r.getJSONObject("data").optLong("user_id")) != null)
                group(out, "user", userOut(row("user", r.getJSONObject("data").optLong("user_id")), me));
            if (r.optJSONObject("data") != null && row("golfcourse", r.getJSONObject("data").optLong("golfcourse_id")) != null)
                group(out, "golfcourse", row("golfcourse", r.getJSONObject("data").optLong("golfcourse_id")));
            if ("message".equals(related)) {
                // A topic carries its latest message.
                List<JSONObject> messages = all("message", m -> m.optLong("topic_id") == r.optLong("id"));
                for (JSONObject m : messages) group(out, "message", m);
                if (!messages.isEmpty()) r.put("message", messages.get(messages.size() - 1));
            }
        }
        out.put("related", new JSONObject().put("user", out.optJSONObject("user") == null ? new JSONObject() : out.getJSONObject("user")));
        return out;
    }

    /** One page of the list (offset, limit from the query) under key (or "objects") with "resultset_info". */
    private static JSONObject page(List<JSONObject> list, Map<String, String> q, String key) throws JSONException {
        int offset = (int) Math.max(0, num(q.get("offset"))), limit = (int) num(q.get("limit"));
        if (limit <= 0) limit = list.size();
        List<JSONObject> part = list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + limit));
        return new JSONObject().put(key == null ? "objects" : key, new JSONArray(part)).put("resultset_info", new JSONObject()
                .put("total_size", list.size()).put("offset", offset).put("count", part.size()).put("limit", limit));
    }

    private static List<JSONObject> rows(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    /** A copy of the user without the password, with how it stands to the caller me. */
    private JSONObject userOut(JSONObject u, long me) {
        if (u == null) return new JSONObject();
        try {
            JSONObject out = new JSONObject(u.toString());
            out.remove("password");
            long id = u.optLong("id");
            if (id == me) {
                // The caller's own record carries the counts of its notifications; seen ones have workflow_status 1.
                int all = all("user_notification", n -> n.optLong("user_id") == id).size();
                int unseen = all("user_notification", n -> n.optLong("user_id") == id && n.optInt("workflow_status") != 1).size();
                out.put("notification", new JSONObject().put("total_all", all).put("total_unseen", unseen).put("total_unread", unseen).put("total_read", all - unseen));
            }
            return out.put("fullname", fullname(u)).put("you_follow", followees(me).contains(id)).put("follow_back", followees(id).contains(me))
                    .put("is_your_coach", find("coach", c -> c.optLong("user_id") == id && c.optLong("student_id") == me) != null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fullname(JSONObject u) {
        return (u.optString("firstname") + " " + u.optString("lastname")).trim();
    }

    private Set<Long> followees(long user) {
        Set<Long> ids = new HashSet<>();
        for (JSONObject f : table("following").values()) if (f.optLong("user_id") == user) ids.add(f.optLong("following_user_id"));
        return ids;
    }

    private JSONObject findUser(String name) {
        return find("user", u -> u.optString("username").equalsIgnoreCase(name) || u.optString("email").equalsIgnoreCase(name));
    }

    private static JSONObject group(JSONObject out, String type, JSONObject row) throws JSONException {
        if (row == null || !row.has("id")) return out;
        if (out.optJSONObject(type) == null) out.put(type, new JSONObject());
        out.getJSONObject(type).put(String.valueOf(row.optLong("id")), row);
        return out;
    }

    private static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("id") && !k.equals("user_id") || !into.has(k)) into.put(k, from.get(k));
        }
        return into;
    }

    private TreeMap<Long, JSONObject> table(String type) {
        return db.computeIfAbsent(type, k -> new TreeMap<>());
    }

    private JSONObject row(String type, long id) {
        return table(type).get(id);
    }

    private List<JSONObject> all(String type, Predicate<JSONObject> filter) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : table(type).values()) if (filter.test(r)) out.add(r);
        return out;
    }

    private JSONObject find(String type, Predicate<JSONObject> filter) {
        List<JSONObject> list = all(type, filter);
        return list.isEmpty() ? null : list.get(0);
    }

    private JSONObject insert(String type, JSONObject row) throws JSONException {
        long id = row.optLong("id");
        if (id == 0) row.put("id", id = nextId++);
        String now = now();
        if (!row.has("created_utc_timestamp")) row.put("created_utc_timestamp", now);
        row.put("modified_utc_timestamp", now).put("lifecycle_status", 1).put("application_version", "1.0");
        table(type).put(id, row);
        return row;
    }

    private static long num(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /**
     * The releases (seed.json's "firmware_download") for the asked hardware_revision newer than greater_than_version,
     * newest first, each with the location_url of its file (firmware/{id}.bin).
     */
    private JSONObject firmware(Map<String, String> q) throws JSONException {
        List<JSONObject> newer = all("firmware_download", f -> f.optString("hardware_revision").equals(q.get("hardware_revision"))
                && compareVersions(f.optString("version"), q.getOrDefault("greater_than_version", "0")) > 0);
        newer.sort((a, b) -> compareVersions(b.optString("version"), a.optString("version")));
        JSONArray out = new JSONArray();
        for (JSONObject f : newer) {
            JSONObject release = new JSONObject(f.toString()).put("location_url", url() + "firmware/" + f.optLong("id") + ".bin");
            release.remove("image");
            out.put(release);
        }
        return new JSONObject().put("firmware_download", out);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private void seed(JSONObject seed) throws JSONException {
        for (String type : new String[]{"equipment_type", "equipment_subtype", "manufacturer", "model_range", "promo", "firmware_download"}) {
            JSONArray rows = seed.getJSONArray(type);
            for (int i = 0; i < rows.length(); i++) insert(type, rows.getJSONObject(i));
        }
        JSONArray courses = seed.getJSONArray("golfcourse");
        for (int i = 0; i < courses.length(); i++) {
            JSONObject c = courses.getJSONObject(i);
            long id = c.optLong("id");
            JSONArray holes = c.getJSONArray("holes");
            JSONArray first = holes.getJSONArray(0);
            insert("golfcourse", new JSONObject().put("id", id).put("name", c.getString("name")).put("phone", c.optString("phone")).put("hole_count", holes.length())
                    .put("latitude", String.valueOf(first.getDouble(3))).put("longitude", String.valueOf(first.getDouble(4)))
                    .put("centroid_coordinate_id", id).put("address_id", id)
                    .put("address", new JSONObject().put("id", id).put("city", c.getString("city")).put("address_1", ""))
                    .put("state", new JSONObject().put("id", id).put("name", c.getString("state")))
                    .put("country", new JSONObject().put("id", id).put("name", c.getString("country")).put("code", c.optString("country_code")))
                    .put("centroid_coordinate", new JSONObject().put("id", id).put("latitude", String.valueOf(first.getDouble(3))).put("longitude", String.valueOf(first.getDouble(4)))));
            long scorecardId = id * 100;
            int par = 0;
            for (int h = 0; h < holes.length(); h++) par += holes.getJSONArray(h).getInt(0);
            // Two tees: white for men (gender type 1), red for women (2); the scorecard carries them and its hole indices.
            JSONArray tees = new JSONArray()
                    .put(new JSONObject().put("id", scorecardId + 51).put("scorecard_id", scorecardId).put("tee_id", "1").put("tee_name", "White").put("tee_color", "#FFFFFF")
                            .put("gender_type", 1).put("course_par_for_tee", par).put("rating", "70.1").put("slope", 125))
                    .put(new JSONObject().put("id", scorecardId + 52).put("scorecard_id", scorecardId).put("tee_id", "2").put("tee_name", "Red").put("tee_color", "#D32F2F")
                            .put("gender_type", 2).put("course_par_for_tee", par).put("rating", "71.4").put("slope", 121));
            JSONObject scorecard = insert("scorecard", new JSONObject().put("id", scorecardId).put("golfcourse_id", id).put("name", c.getString("name"))
                    .put("geomapped", true).put("polygon_count", holes.length() * 5).put("validtime_start_utc_timestamp", "2000-01-01 00:00:00")
                    .put("validtime_end_utc_timestamp", "infinity").put("scorecard_tees_attribute", tees).put("hole_index", new JSONArray()));
            for (int h = 0; h < holes.length(); h++) {
                JSONArray x = holes.getJSONArray(h);
                insert("hole_index", new JSONObject().put("id", scorecardId + h + 1).put("scorecard_id", scorecardId).put("holeno", h + 1)
                        .put("men_par", x.getInt(0)).put("women_par", x.getInt(0)).put("indexmale", x.getInt(1)).put("indexfemale", x.getInt(1))
                        .put("men1_tee_yard", x.getInt(2)).put("women_tee_yard", x.getInt(2) * 9 / 10).put("pro_tee_yard", x.getInt(2) + 20)
                        .put("men_champ_tee_yard", x.getInt(2) + 20).put("tee_latitude", x.getDouble(3)).put("tee_longitude", x.getDouble(4))
                        .put("green_latitude", x.getDouble(5)).put("green_longitude", x.getDouble(6)));
                JSONObject index = row("hole_index", scorecardId + h + 1);
                index.put("tee_box", new JSONArray()
                        .put(new JSONObject().put("id", index.optLong("id") * 10 + 1).put("hole_index_id", index.optLong("id")).put("scorecard_tees_attribute_id", scorecardId + 51)
                                .put("tee_yard", x.getInt(2)).put("hole_handicap_index", x.getInt(1)))
                        .put(new JSONObject().put("id", index.optLong("id") * 10 + 2).put("hole_index_id", index.optLong("id")).put("scorecard_tees_attribute_id", scorecardId + 52)
                                .put("tee_yard", x.getInt(2) * 9 / 10).put("hole_handicap_index", x.getInt(1))));
                scorecard.getJSONArray("hole_index").put(index);
            }
        }
    }

    /** Runs the stand-in on its own: java backend.BackendServer [port]. */
    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + server.url());
    }
}
