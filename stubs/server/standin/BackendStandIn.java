/*
 * STAND-IN for the app's own server, which cannot be had here. It is not the real server: a small
 * HTTP server (JDK only) on 127.0.0.1 that answers every endpoint BackendRepository and its
 * callers use, from what it keeps in one JSON data file (re-read on each request, written on each
 * change). The app's base URL must be http://127.0.0.1:PORT/api.php.
 *
 * Google sign-in: the app's sign-in stand-in hands over an unsigned JWT of this exact form:
 *   base64url({"alg":"none","typ":"JWT"}) + "." +
 *   base64url({"iss":"standin","sub":EMAIL,"email":EMAIL,"name":DISPLAY_NAME}) + "."
 * Any other token is refused. A new account waits as the real server would leave it
 * (admin_approval PENDING, subscription_status PENDING); only an operator command, or a test's own
 * call of the public methods below, approves it and sets its subscription. An ACTIVE subscription
 * whose expiry date has passed reads as EXPIRED.
 *
 * Fixes and fuel readings arrive the way a tracker's would: an operator command appends them for a
 * device IMEI. Speeds are given and stored in km/h, as trackers report them, and sent to the app in
 * m/s (history and location `speed`). Times are India time (Asia/Kolkata, as the app shows them), "yyyy-MM-dd HH:mm:ss".
 *
 * Done plainly, without the outside services the real server uses: navigation route = a straight
 * line between the two points (distance by haversine, duration at 50 km/h); place search = names
 * this server knows (geofence names, vehicle nicknames at their last fix); road snapping = the
 * day's stored track as it is. Pushes go nowhere: push tokens are only recorded.
 *
 * Command line: java stubs/server/standin/BackendStandIn.java (no arguments prints the usage).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendStandIn {

    static final String USAGE = String.join("\n",
            "Usage: java stubs/server/standin/BackendStandIn.java COMMAND ...",
            "  serve --port N --data FILE                    run the server on 127.0.0.1:N (0 = any free port)",
            "  approve --data FILE EMAIL                     admin approval APPROVED (the subscription is separate)",
            "  subscription --data FILE EMAIL STATUS [EXPIRES] STATUS: ACTIVE, EXPIRED, SUSPENDED or PENDING; EXPIRES yyyy-MM-dd",
            "  reject --data FILE EMAIL                      admin approval REJECTED",
            "  add-fix --data FILE IMEI LAT LNG SPEED_KMH BEARING IGNITION(0/1) [TIME]",
            "  add-fuel --data FILE IMEI VOLTS [TIME]",
            "  add-terms --data FILE LANG VERSION EFFECTIVE TEXT...   each TEXT one block, [title:|h:|li:|p:]text",
            "  share --data FILE VEHICLE_ID EMAIL            share a vehicle with another account",
            "  add-vehicle --data FILE EMAIL NICKNAME [IMEI] add a vehicle to an account (GT06 tracker with an IMEI); prints its id",
            "TIME is \"yyyy-MM-dd HH:mm:ss\" (one argument; default now). IMEI may also be a paired vehicle's id.");

    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The server's clock: India time, in which the app reads and shows every time and day. */
    static final ZoneId ZONE = ZoneId.of("Asia/Kolkata");
    static final double STILL_KMH = 3;          // slower than this counts as standing still
    static final long STOP_MINUTES = 3;         // the app's reports list "stops of 3 minutes or more"
    static final int CUTOFF_MAX_KMH = 20;       // a cut-off is held while the vehicle is faster
    static final long RECENT_FIX_MINUTES = 10;  // test alert: the tracker reported this recently
    static final double PARKING_METERS = 50;    // an armed parked vehicle that moves more triggers
    static final double ROUTE_KMH = 50;
    static final SecureRandom RANDOM = new SecureRandom();

    private final Path dataFile;
    private HttpServer server;

    public BackendStandIn(Path dataFile) { this.dataFile = dataFile; }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with its data in dataFile. */
    public static BackendStandIn start(int port, Path dataFile) {
        BackendStandIn standIn = new BackendStandIn(dataFile);
        try {
            standIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        standIn.server.createContext("/api.php", standIn::handle);
        standIn.update(db -> { });
        standIn.server.start();
        return standIn;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private volatile String refusal;

    /** A server that cannot store: every change (POST) gets 503 with this message; null ends it. */
    public void refuseChanges(String message) { refusal = message; }

    // ---- Operator commands ----

    public void approveAccount(String email) { setAdminApproval(email, "APPROVED"); }

    /** APPROVED, PENDING or REJECTED. */
    public void setAdminApproval(String email, String status) {
        oneOf(status, "APPROVED", "PENDING", "REJECTED");
        update(db -> account(db, email).put("admin_approval", status));
    }

    /** ACTIVE, EXPIRED, SUSPENDED or PENDING; expires "yyyy-MM-dd" or null. */
    public void setSubscription(String email, String status, String expires) {
        oneOf(status, "ACTIVE", "EXPIRED", "SUSPENDED", "PENDING");
        if (expires != null) LocalDate.parse(expires.substring(0, Math.min(10, expires.length())));
        update(db -> account(db, email).with("subscription_status", status).put("subscription_expires_at", expires));
    }

    /** Appends a tracker fix; time null = now. A vehicle id is taken as its paired IMEI. */
    public void addFix(String vehicleIdOrImei, double lat, double lng, double speedKmh, double bearing,
                       boolean ignition, String time) {
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new IllegalArgumentException("Bad coordinates.");
        update(db -> {
            String imei = imeiOf(db, vehicleIdOrImei);
            JsonObject fix = JsonObject.of("imei", imei, "lat", lat, "lng", lng, "speed_kmh", speedKmh, "bearing", bearing,
                    "ignition", ignition, "time", stamp(time));
            db.list("fixes").add(fix);
            // A pending engine command reaches the tracker with its next report; a cut-off is
            // held while the vehicle is faster than the limit.
            for (JsonObject v : db.objs("vehicles")) {
                JsonObject cmd = v.get("command") instanceof JsonObject c ? c : null;
                if (!imei.equals(v.str("device_imei")) || cmd == null || !cmd.str("status").equals("PENDING")) continue;
                boolean cut = cmd.str("kind").equals("CUTOFF");
                if (cut && speedKmh > CUTOFF_MAX_KMH) continue;
                cmd.with("status", "SENT").put("message", "Sent to the tracker.");
                v.put("engine_cut", cut);
            }
        });
    }

    /** Appends a fuel sender reading (volts); time null = now. */
    public void addFuelReading(String vehicleIdOrImei, double volts, String time) {
        update(db -> db.list("fuel").add(JsonObject.of("imei", imeiOf(db, vehicleIdOrImei), "volts", volts, "time", stamp(time))));
    }

    /** Stores the terms for a language. Each block is "[title:|h:|li:|p:]text" (default p). */
    public void addTerms(String lang, String version, String effective, String... blocks) {
        update(db -> db.obj("terms").put(lang, terms(version, effective, blocks)));
    }

    /** Shares a vehicle with another account (shown there with shared=true, shared_by=owner's name). */
    /** A vehicle the account adds (as the app's Add vehicle would), paired with a GT06 tracker when an IMEI is given. */
    public String addVehicle(String email, String nickname, String imei) {
        String[] id = new String[1];
        update(db -> {
            JsonObject v = JsonObject.of("id", newId(db), "owner", account(db, email).str("id"), "engine_cutoff_requested", 0L,
                    "ignition_alerts_enabled", 1L, "shared_with", new ArrayList<>(), "created_at", now());
            saveVehicle(v, JsonObject.of("vehicleType", "CAR", "nickname", nickname, "registrationNumber", ""));
            db.list("vehicles").add(v);
            if (imei != null) pair(db, v, JsonObject.of("deviceProtocol", "GT06", "deviceImei", imei));
            id[0] = v.str("id");
        });
        return id[0];
    }

    public void shareVehicle(String vehicleId, String email) {
        update(db -> {
            JsonObject v = db.objs("vehicles").stream().filter(x -> x.str("id").equals(vehicleId)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("No vehicle " + vehicleId));
            String id = account(db, email).str("id");
            if (!v.str("owner").equals(id) && !v.list("shared_with").contains(id)) v.list("shared_with").add(id);
        });
    }

    // ---- Data file ----

    private synchronized void update(Consumer<JsonObject> change) {
        JsonObject db = load();
        change.accept(db);
        save(db);
    }

    private JsonObject load() {
        try {
            if (!Files.exists(dataFile) || Files.size(dataFile) == 0) return fresh();
            return (JsonObject) Json.parse(Files.readString(dataFile, UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void save(JsonObject db) {
        try {
            Path parent = dataFile.toAbsolutePath().getParent();
            Files.createDirectories(parent);
            Path tmp = parent.resolve(dataFile.getFileName() + ".tmp");
            Files.writeString(tmp, Json.write(db), UTF_8);
            Files.move(tmp, dataFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject fresh() {
        return JsonObject.of("next_id", 1L, "accounts", new ArrayList<>(), "sessions", new JsonObject(), "vehicles", new ArrayList<>(),
                "fixes", new ArrayList<>(), "fuel", new ArrayList<>(), "terms", JsonObject.of(
                        "en", terms("1", "2025-01-01",
                                "title:Terms & Conditions",
                                "By using this app you agree to these terms.",
                                "h:Your data",
                                "li:We store your account details and your vehicles' positions to run the service.",
                                "li:You can delete your account and its data at any time in Settings.",
                                "h:The service",
                                "Positions depend on the tracker and its mobile network; alerts can be late or missed."),
                        "hi", terms("1", "2025-01-01",
                                "title:नियम और शर्तें",
                                "इस ऐप का उपयोग करके आप इन शर्तों से सहमत होते हैं।",
                                "h:आपका डेटा",
                                "li:सेवा चलाने के लिए हम आपके खाते का विवरण और आपके वाहनों की स्थिति रखते हैं।",
                                "li:आप सेटिंग्स में कभी भी अपना खाता और उसका डेटा हटा सकते हैं।",
                                "h:सेवा",
                                "स्थिति ट्रैकर और उसके मोबाइल नेटवर्क पर निर्भर करती है; अलर्ट देर से आ सकते हैं या छूट सकते हैं।")));
    }

    private static JsonObject terms(String version, String effective, String... blocks) {
        List<Object> out = new ArrayList<>();
        for (String block : blocks) {
            int colon = block.indexOf(':');
            String type = colon > 0 ? block.substring(0, colon) : "";
            boolean typed = List.of("title", "h", "li", "p").contains(type);
            out.add(JsonObject.of("type", typed ? type : "p", "text", typed ? block.substring(colon + 1).trim() : block));
        }
        return JsonObject.of("version", version, "effective", effective, "blocks", out);
    }

    // ---- HTTP ----

    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) { super(message); this.status = status; }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            JsonObject db = load();
            boolean post = ex.getRequestMethod().equals("POST");
            if (post && refusal != null) throw new Fail(503, refusal);
            List<String> path = new ArrayList<>();
            for (String seg : ex.getRequestURI().getRawPath().substring("/api.php".length()).split("/")) {
                if (!seg.isEmpty()) path.add(URLDecoder.decode(seg, UTF_8));
            }
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
            JsonObject body = new JsonObject();
            String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            if (post && !text.isBlank()) {
                try {
                    body = (JsonObject) Json.parse(text);
                } catch (RuntimeException e) {
                    throw new Fail(400, "The request body is not a JSON object.");
                }
            }
            out = route(db, post, path, query, body, ex.getRequestHeaders().getFirst("Authorization"));
            if (post) save(db);
        } catch (Fail f) {
            status = f.status;
            out = JsonObject.of("error", f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            out = JsonObject.of("error", "Stand-in server error: " + e);
        }
        byte[] bytes = Json.write(out).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object route(JsonObject db, boolean post, List<String> p, Map<String, String> q, JsonObject body, String authorization) {
        String path = String.join("/", p);
        if (!post && path.equals("public/terms")) {
            Object t = db.obj("terms").get(q.getOrDefault("lang", "en"));
            if (!(t instanceof JsonObject)) t = db.obj("terms").get("en");
            if (t == null) throw new Fail(404, "No terms are stored.");
            return t;
        }
        if (post && path.equals("mobile/auth/google")) return signIn(db, body);

        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        JsonObject session = db.obj("sessions").get(token) instanceof JsonObject s ? s : null;
        JsonObject acct = session == null ? null : findAccount(db, "id", session.str("account"));
        if (acct == null) throw new Fail(401, "Please sign in again");
        if (!post && path.equals("me")) return JsonObject.of("account", accountJson(acct));
        if (post && path.equals("parent/push-token")) return pushToken(session, body);
        if (p.isEmpty() || !p.get(0).equals("private")) throw notFound();
        String status = status(acct);
        if (!status.equals("ACTIVE")) throw new Fail(403, "This account is not active (" + status + ").");

        switch ((post ? "POST " : "GET ") + path) {
            case "GET private/navigation/route": return navigationRoute(q);
            case "GET private/navigation/search": return search(db, acct, q);
            case "POST private/profile/update": {
                if (body.str("fullName").isBlank()) throw new Fail(400, "Enter your name.");
                acct.with("full_name", body.str("fullName").trim()).put("mobile", body.str("mobile").trim());
                return JsonObject.of("account", accountJson(acct));
            }
            case "POST private/push-token": return pushToken(session, body);
            case "POST private/account/delete": return deleteAccount(db, acct, body);
            case "GET private/vehicles": {
                List<Object> out = new ArrayList<>();
                for (JsonObject v : vehicles(db, acct)) out.add(vehicleJson(db, v, acct));
                return JsonObject.of("vehicles", out);
            }
            case "POST private/vehicles": {
                JsonObject v = JsonObject.of("id", newId(db), "owner", acct.str("id"), "engine_cutoff_requested", 0L,
                        "ignition_alerts_enabled", 1L, "shared_with", new ArrayList<>(), "created_at", now());
                saveVehicle(v, body);
                db.list("vehicles").add(v);
                return JsonObject.of("id", v.str("id"));
            }
            default:
                break;
        }
        if (p.size() < 4 || !p.get(1).equals("vehicles")) throw notFound();
        JsonObject v = vehicles(db, acct).stream().filter(x -> x.str("id").equals(p.get(2))).findFirst()
                .orElseThrow(() -> new Fail(404, "No such vehicle on this account."));
        boolean owner = v.str("owner").equals(acct.str("id"));
        if (post && p.size() == 6 && p.get(3).equals("geofences") && p.get(5).equals("delete")) {
            if (!v.list("geofences").removeIf(g -> ((JsonObject) g).str("id").equals(p.get(4)))) throw new Fail(404, "No such geofence.");
            return ok();
        }
        String sub = (post ? "POST " : "GET ") + String.join("/", p.subList(3, p.size()));
        if (!owner && List.of("POST update", "POST pair-device", "POST delete", "POST auth-key").contains(sub)) {
            throw new Fail(403, "Only the vehicle's owner can do this.");
        }
        List<JsonObject> fixes = readings(db, "fixes", v.str("device_imei"), null);
        JsonObject last = fixes.isEmpty() ? null : fixes.get(fixes.size() - 1);
        switch (sub) {
            case "POST update": saveVehicle(v, body); return ok();
            case "POST pair-device": return pair(db, v, body);
            case "POST delete": db.list("vehicles").remove(v); return ok();
            case "POST ignition-alerts": v.put("ignition_alerts_enabled", body.bool("enabled", true) ? 1L : 0L); return ok();
            case "POST auth-key": {
                String key = randomHex(16).toUpperCase(Locale.ROOT);
                v.put("auth_key", key);
                return JsonObject.of("key", key);
            }
            case "GET history": return history(db, v, q);
            case "GET location": return location(db, v, fixes, last);
            case "GET route": {
                String date = date(q);
                List<JsonObject> day = readings(db, "fixes", v.str("device_imei"), date);
                if (day.isEmpty()) return JsonObject.of("snapped", false, "reason", "pending");
                return JsonObject.of("snapped", true, "polyline", polyline(day), "through", day.get(day.size() - 1).str("time"),
                        "pending", false, "breaks", new ArrayList<>());
            }
            case "GET fuel-settings": return fuel(db, v);
            case "POST fuel-settings": {
                JsonObject s = v.obj("fuel_settings");
                for (String k : List.of("emptyVolts", "fullVolts")) if (body.get(k) != null) s.put(k, body.num(k, 0));
                s.with("lowAlertEnabled", body.bool("lowAlertEnabled", false)).with("lowAlertPercent", Math.round(body.num("lowAlertPercent", 15)))
                        .with("dropAlertEnabled", body.bool("dropAlertEnabled", false)).put("dropAlertPercent", Math.round(body.num("dropAlertPercent", 15)));
                return fuel(db, v);
            }
            case "GET fuel-history": {
                String date = date(q);
                JsonObject f = fuel(db, v);
                List<Object> points = new ArrayList<>();
                for (JsonObject r : readings(db, "fuel", v.str("device_imei"), date)) {
                    double volts = r.num("volts", 0);
                    points.add(JsonObject.of("percent", f.bool("calibrated", false) ? percent(volts, f) : null, "volts", volts, "recordedAt", r.str("time")));
                }
                return JsonObject.of("date", date, "points", points);
            }
            case "POST parking": {
                if (body.bool("armed", false) && v.str("device_imei").isEmpty()) throw new Fail(400, "Pair a tracker with this vehicle first.");
                v.put("parking", body.bool("armed", false) ? JsonObject.of("armed", true, "armedAt", now()) : JsonObject.of("armed", false));
                return parking(v, fixes);
            }
            case "GET speed-alert": return speedAlert(v);
            case "POST speed-alert": {
                v.put("speed_alert", JsonObject.of("limitKmh", Math.round(body.num("limitKmh", 60)), "enabled", body.bool("enabled", false)));
                return speedAlert(v);
            }
            case "GET geofences": return JsonObject.of("geofences", v.list("geofences"));
            case "POST geofences": {
                if (body.str("name").isBlank()) throw new Fail(400, "Enter a name for the geofence.");
                String id = newId(db);
                v.list("geofences").add(JsonObject.of("id", id, "name", body.str("name").trim(), "center_lat", body.num("centerLat", 0),
                        "center_lng", body.num("centerLng", 0), "radius_meters", Math.round(body.num("radiusMeters", 0)),
                        "alert_on_enter", 1L, "alert_on_exit", 1L));
                return JsonObject.of("id", id);
            }
            case "POST engine-cutoff": return engineCommand(v, last, true);
            case "POST engine-restore": return engineCommand(v, last, false);
            case "POST test-alert": return testAlert(db, v, acct, last);
            default: throw notFound();
        }
    }

    private static Fail notFound() { return new Fail(404, "endpoint not found"); }

    private static JsonObject ok() { return JsonObject.of("ok", true); }

    // ---- Accounts ----

    private Object signIn(JsonObject db, JsonObject body) {
        JsonObject claims = googleClaims(body.str("idToken"));
        String email = claims.str("email").trim().toLowerCase(Locale.ROOT);
        JsonObject acct = findAccount(db, "email", email);
        if (acct == null) {
            if (!(body.get("signup") instanceof JsonObject signup)) throw new Fail(404, "SIGNUP_REQUIRED");
            String name = signup.str("fullName").isBlank() ? claims.str("name") : signup.str("fullName");
            acct = JsonObject.of("id", newId(db), "email", email, "full_name", name.trim(), "mobile", signup.str("mobile").trim(),
                    "role", "PRIVATE_OWNER",
                    "owner_approval", "NOT_REQUIRED", "admin_approval", "PENDING", "subscription_status", "PENDING",
                    "subscription_expires_at", null, "push_notifications_enabled", true,
                    "terms_version", body.str("termsVersion"), "created_at", now());
            db.list("accounts").add(acct);
        }
        String token = randomHex(32);
        db.obj("sessions").put(token, JsonObject.of("account", acct.str("id"), "device_id", body.str("deviceId"),
                "device_label", body.str("deviceLabel"), "created_at", now(), "push_token", "", "push_enabled", true));
        return JsonObject.of("token", token, "account", accountJson(acct));
    }

    /** The claims of a sign-in stand-in token (see the top of this file); anything else is refused. */
    static JsonObject googleClaims(String idToken) {
        try {
            String[] parts = idToken.split("\\.", -1);
            JsonObject header = (JsonObject) Json.parse(base64url(parts[0]));
            JsonObject claims = (JsonObject) Json.parse(base64url(parts[1]));
            if (header.str("alg").equals("none") && claims.str("iss").equals("standin") && claims.str("email").contains("@")) {
                return claims;
            }
        } catch (RuntimeException e) { /* refused below */ }
        throw new Fail(401, "Google sign-in could not be verified.");
    }

    private static String base64url(String part) {
        String s = part.replace('+', '-').replace('/', '_').replace("=", "");
        return new String(Base64.getUrlDecoder().decode(s), UTF_8);
    }

    private static JsonObject findAccount(JsonObject db, String key, String value) {
        return db.objs("accounts").stream().filter(a -> a.str(key).equals(value)).findFirst().orElse(null);
    }

    private static JsonObject account(JsonObject db, String email) {
        JsonObject acct = findAccount(db, "email", email.trim().toLowerCase(Locale.ROOT));
        if (acct == null) throw new IllegalArgumentException("No account with email " + email);
        return acct;
    }

    /** The subscription as the app should see it: an ACTIVE one past its expiry date is EXPIRED. */
    private static String subscription(JsonObject a) {
        String sub = a.str("subscription_status"), expires = a.str("subscription_expires_at");
        boolean past = expires.length() >= 10 && expires.substring(0, 10).compareTo(LocalDate.now(ZONE).toString()) < 0;
        return sub.equals("ACTIVE") && past ? "EXPIRED" : sub;
    }

    /** The app's own reading of an account (BackendRepository.parseAccount). */
    private static String status(JsonObject a) {
        if (a.str("owner_approval").equals("REJECTED") || a.str("admin_approval").equals("REJECTED")) return "REJECTED";
        if (a.str("admin_approval").equals("PENDING")) return "PENDING";
        String sub = subscription(a);
        return List.of("SUSPENDED", "EXPIRED", "ACTIVE").contains(sub) ? sub : "PENDING";
    }

    private static JsonObject accountJson(JsonObject a) {
        return JsonObject.of("id", a.str("id"), "full_name", a.str("full_name"), "email", a.str("email"), "mobile", a.str("mobile"),
                "role", a.str("role"), "owner_approval", a.str("owner_approval"), "admin_approval", a.str("admin_approval"),
                "subscription_status", subscription(a), "subscription_expires_at", a.get("subscription_expires_at"),
                "push_notifications_enabled", a.bool("push_notifications_enabled", true));
    }

    private static Object pushToken(JsonObject session, JsonObject body) {
        session.with("push_token", body.str("token").trim()).put("push_enabled", body.bool("enabled", true));
        return ok();
    }

    private static Object deleteAccount(JsonObject db, JsonObject acct, JsonObject body) {
        if (!body.str("confirmation").equals("DELETE")) throw new Fail(400, "Type DELETE to confirm.");
        String id = acct.str("id");
        List<String> imeis = new ArrayList<>();
        for (JsonObject v : db.objs("vehicles")) {
            if (v.str("owner").equals(id) && !v.str("device_imei").isEmpty()) imeis.add(v.str("device_imei"));
            v.list("shared_with").remove(id);
        }
        db.list("vehicles").removeIf(v -> ((JsonObject) v).str("owner").equals(id));
        db.list("fixes").removeIf(f -> imeis.contains(((JsonObject) f).str("imei")));
        db.list("fuel").removeIf(f -> imeis.contains(((JsonObject) f).str("imei")));
        db.obj("sessions").values().removeIf(s -> ((JsonObject) s).str("account").equals(id));
        db.list("accounts").remove(acct);
        return ok();
    }

    // ---- Vehicles ----

    private static List<JsonObject> vehicles(JsonObject db, JsonObject acct) {
        String id = acct.str("id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : db.objs("vehicles")) if (v.str("owner").equals(id) || v.list("shared_with").contains(id)) out.add(v);
        return out;
    }

    private static JsonObject vehicleJson(JsonObject db, JsonObject v, JsonObject acct) {
        boolean shared = !v.str("owner").equals(acct.str("id"));
        JsonObject owner = findAccount(db, "id", v.str("owner"));
        return JsonObject.of("id", v.str("id"), "vehicle_type", v.str("vehicle_type"), "nickname", v.str("nickname"),
                "registration_number", blankToNull(v.str("registration_number")),
                "device_protocol", blankToNull(v.str("device_protocol")), "device_imei", blankToNull(v.str("device_imei")),
                "engine_cutoff_requested", (long) v.num("engine_cutoff_requested", 0),
                "ignition_alerts_enabled", (long) v.num("ignition_alerts_enabled", 1),
                "shared", shared, "shared_by", shared && owner != null ? owner.str("full_name") : null);
    }

    private static void saveVehicle(JsonObject v, JsonObject body) {
        if (body.str("nickname").isBlank()) throw new Fail(400, "Enter a name for the vehicle.");
        v.with("vehicle_type", body.str("vehicleType").isBlank() ? "CAR" : body.str("vehicleType"))
                .with("nickname", body.str("nickname").trim())
                .put("registration_number", body.str("registrationNumber").trim());
    }

    private static Object pair(JsonObject db, JsonObject v, JsonObject body) {
        String imei = body.str("deviceImei").trim(), protocol = body.str("deviceProtocol").trim().toUpperCase(Locale.ROOT);
        if (!imei.equals(v.str("device_imei"))) {  // another tracker: the old one's engine and parking state go
            v.keySet().removeAll(List.of("command", "engine_cut", "parking"));
            v.put("engine_cutoff_requested", 0L);
        }
        if (imei.isEmpty()) {
            v.with("device_imei", null).put("device_protocol", null);
            return ok();
        }
        if (!imei.matches("\\d{8,20}")) throw new Fail(400, "Enter the tracker's IMEI (digits only).");
        for (JsonObject other : db.objs("vehicles")) {
            if (other != v && other.str("device_imei").equals(imei)) throw new Fail(409, "This tracker is already paired with another vehicle.");
        }
        v.with("device_imei", imei).put("device_protocol", protocol.isEmpty() ? "GT06" : protocol);
        return ok();
    }

    /** A tracker IMEI; a vehicle id given instead stands for the IMEI paired with it. */
    private static String imeiOf(JsonObject db, String vehicleIdOrImei) {
        for (JsonObject v : db.objs("vehicles")) {
            if (v.str("id").equals(vehicleIdOrImei) && !v.str("device_imei").isEmpty()) return v.str("device_imei");
        }
        return vehicleIdOrImei;
    }

    /** The fixes or fuel readings of one device, oldest first; date null = all days. */
    private static List<JsonObject> readings(JsonObject db, String kind, String imei, String date) {
        List<JsonObject> out = new ArrayList<>();
        if (imei.isEmpty()) return out;
        for (JsonObject r : db.objs(kind)) if (r.str("imei").equals(imei) && (date == null || r.str("time").startsWith(date))) out.add(r);
        out.sort(Comparator.comparing(r -> r.str("time")));
        return out;
    }

    private static Object history(JsonObject db, JsonObject v, Map<String, String> q) {
        String date = date(q);
        List<JsonObject> day = readings(db, "fixes", v.str("device_imei"), date);
        String since = q.getOrDefault("since", "").trim();
        if (since.length() == 8) since = date + " " + since;
        List<Object> points = new ArrayList<>();
        double meters = 0;
        long idleSeconds = 0;
        for (int i = 0; i < day.size(); i++) {
            JsonObject f = day.get(i);
            if (since.isEmpty() || f.str("time").compareTo(since) > 0) {
                points.add(JsonObject.of("latitude", f.num("lat", 0), "longitude", f.num("lng", 0), "speed", round(kmh(f) / 3.6, 2),
                        "bearing", f.num("bearing", 0), "recorded_at", f.str("time")));
            }
            if (i == 0) continue;
            JsonObject prev = day.get(i - 1);
            meters += meters(prev, f);
            if (still(prev) && prev.bool("ignition", false)) idleSeconds += seconds(prev.str("time"), f.str("time"));
        }
        return JsonObject.of("date", date, "points", points, "distanceKm", round(meters / 1000, 2), "idleMinutes", idleSeconds / 60,
                "stops", stops(day, date));
    }

    /** Runs of fixes where the vehicle stood still for STOP_MINUTES or more. */
    private static List<Object> stops(List<JsonObject> day, String date) {
        List<Object> out = new ArrayList<>();
        boolean today = date.equals(LocalDate.now(ZONE).toString());
        for (int i = 0; i < day.size(); i++) {
            if (!still(day.get(i))) continue;
            int j = i;
            while (j + 1 < day.size() && still(day.get(j + 1))) j++;
            boolean ongoing = today && j + 1 == day.size();
            String from = day.get(i).str("time");
            String to = j + 1 < day.size() ? day.get(j + 1).str("time") : ongoing ? now() : day.get(j).str("time");
            long minutes = seconds(from, to) / 60;
            if (minutes >= STOP_MINUTES) {
                out.add(JsonObject.of("lat", day.get(i).num("lat", 0), "lng", day.get(i).num("lng", 0), "minutes", minutes,
                        "from", from, "to", to, "first", i == 0, "ongoing", ongoing));
            }
            i = j;
        }
        return out;
    }

    private static Object location(JsonObject db, JsonObject v, List<JsonObject> fixes, JsonObject last) {
        JsonObject out = new JsonObject();
        if (last != null) {
            out.put("location", JsonObject.of("latitude", last.num("lat", 0), "longitude", last.num("lng", 0),
                    "speed", round(kmh(last) / 3.6, 2), "bearing", last.num("bearing", 0),
                    "ignition_on", last.bool("ignition", false) ? 1L : 0L, "updated_at", last.str("time")));
            int i = fixes.size() - 1;
            while (i > 0 && still(fixes.get(i)) && still(fixes.get(i - 1))) i--;
            out.put("stoppedSince", still(last) ? fixes.get(i).str("time") : null);
        }
        if (!v.str("device_imei").isEmpty()) {
            JsonObject cmd = v.get("command") instanceof JsonObject c ? c : null;
            boolean held = cmd != null && cmd.str("kind").equals("CUTOFF") && cmd.str("status").equals("PENDING")
                    && last != null && kmh(last) > CUTOFF_MAX_KMH;
            out.put("engine", JsonObject.of("deviceCut", v.get("engine_cut"), "ignitionOn", last == null ? null : last.bool("ignition", false),
                    "holdReason", held ? "moving" : null, "maxKmh", (long) CUTOFF_MAX_KMH,
                    "lastSeenSeconds", last == null ? null : Math.max(0, seconds(last.str("time"), now())),
                    "command", cmd == null ? null : JsonObject.of("kind", cmd.str("kind"), "status", cmd.str("status"),
                            "message", cmd.str("message"), "sinceSeconds", Math.max(0, seconds(cmd.str("at"), now())))));
        }
        out.put("engineCutoffRequested", v.num("engine_cutoff_requested", 0) == 1);
        out.put("fuel", fuel(db, v));
        out.put("parking", parking(v, fixes));
        return out;
    }

    /** engine-cutoff / engine-restore: records the command; it reaches the tracker with its next fix. */
    private static Object engineCommand(JsonObject v, JsonObject last, boolean cutoff) {
        if (v.str("device_imei").isEmpty()) throw new Fail(400, "Pair a tracker with this vehicle first.");
        if (v.str("device_protocol").equals("JT808")) throw new Fail(400, "Engine cut-off works with GT06 trackers only.");
        JsonObject cmd = v.get("command") instanceof JsonObject c ? c : null;
        boolean pending = cmd != null && cmd.str("status").equals("PENDING");
        String kind = cutoff ? "CUTOFF" : "RESTORE";
        boolean repeat = pending && cmd.str("kind").equals(kind);
        if (!cutoff && pending && cmd.str("kind").equals("CUTOFF")) {
            v.put("command", JsonObject.of("kind", "CUTOFF", "status", "CANCELLED", "message", "Cancelled before it reached the tracker.", "at", now()));
        } else if (!repeat) {
            v.put("command", JsonObject.of("kind", kind, "status", "PENDING", "message", "Waiting for the tracker.", "at", now()));
        }
        v.put("engine_cutoff_requested", cutoff ? 1L : 0L);
        boolean moving = cutoff && last != null && kmh(last) > CUTOFF_MAX_KMH;
        return JsonObject.of("ok", true, "holdReason", moving ? "moving" : null, "maxKmh", (long) CUTOFF_MAX_KMH, "repeat", repeat);
    }

    private static JsonObject fuel(JsonObject db, JsonObject v) {
        JsonObject s = v.obj("fuel_settings");
        Double empty = s.get("emptyVolts") == null ? null : s.num("emptyVolts", 0);
        Double full = s.get("fullVolts") == null ? null : s.num("fullVolts", 0);
        boolean calibrated = empty != null && full != null && !empty.equals(full);
        List<JsonObject> r = readings(db, "fuel", v.str("device_imei"), null);
        JsonObject last = r.isEmpty() ? null : r.get(r.size() - 1);
        JsonObject out = JsonObject.of("calibrated", calibrated, "emptyVolts", empty, "fullVolts", full, "percent", null,
                "volts", last == null ? null : last.num("volts", 0), "lastReportedAt", last == null ? null : last.str("time"),
                "lowAlertEnabled", s.bool("lowAlertEnabled", false), "lowAlertPercent", Math.round(s.num("lowAlertPercent", 15)),
                "dropAlertEnabled", s.bool("dropAlertEnabled", false), "dropAlertPercent", Math.round(s.num("dropAlertPercent", 15)));
        if (calibrated && last != null) out.put("percent", percent(last.num("volts", 0), out));
        return out;
    }

    private static double percent(double volts, JsonObject fuel) {
        double empty = fuel.num("emptyVolts", 0), full = fuel.num("fullVolts", 0);
        return round(Math.max(0, Math.min(100, (volts - empty) / (full - empty) * 100)), 1);
    }

    /** Armed parking triggers on the first later fix with ignition on or > PARKING_METERS away. */
    private static JsonObject parking(JsonObject v, List<JsonObject> fixes) {
        JsonObject p = v.obj("parking");
        if (!p.bool("armed", false)) return JsonObject.of("armed", false, "armedAt", null, "triggeredAt", null, "triggeredReason", null);
        String armedAt = p.str("armedAt"), at = null, reason = null;
        JsonObject ref = null;
        for (JsonObject f : fixes) {
            if (f.str("time").compareTo(armedAt) <= 0 || ref == null && !f.bool("ignition", false)) {
                ref = f;
            } else if (f.bool("ignition", false) || meters(ref, f) > PARKING_METERS) {
                at = f.str("time");
                reason = f.bool("ignition", false) ? "ignition" : "moved";
                break;
            }
        }
        return JsonObject.of("armed", true, "armedAt", armedAt, "triggeredAt", at, "triggeredReason", reason);
    }

    private static JsonObject speedAlert(JsonObject v) {
        JsonObject s = v.obj("speed_alert");
        return JsonObject.of("limitKmh", Math.round(s.num("limitKmh", 60)), "enabled", s.bool("enabled", false));
    }

    private static Object testAlert(JsonObject db, JsonObject v, JsonObject acct, JsonObject last) {
        boolean paired = !v.str("device_imei").isEmpty();
        boolean recent = last != null && seconds(last.str("time"), now()) <= RECENT_FIX_MINUTES * 60;
        boolean push = false;
        for (Object s : db.obj("sessions").values()) {
            JsonObject session = (JsonObject) s;
            if (session.str("account").equals(acct.str("id")) && !session.str("push_token").isEmpty() && session.bool("push_enabled", true)) push = true;
        }
        List<Object> checks = List.of(
                JsonObject.of("name", "Tracker paired", "ok", paired, "detail", paired
                        ? v.str("device_protocol") + " tracker " + v.str("device_imei") : "No tracker is paired with this vehicle."),
                JsonObject.of("name", "Tracker online", "ok", paired ? recent : null, "detail", last == null
                        ? "No position received yet." : "Last position at " + last.str("time") + "."),
                JsonObject.of("name", "Phone registered for alerts", "ok", push, "detail", push
                        ? "This account has a phone registered for notifications." : "No phone is registered for notifications on this account."));
        boolean sent = paired && recent && push;
        return JsonObject.of("sent", sent, "summary", sent ? "Test alert sent." : "Test alert not sent: see the checks below.", "checks", checks);
    }

    // ---- Navigation (plain, without outside services) ----

    private static Object navigationRoute(Map<String, String> q) {
        JsonObject from = JsonObject.of("lat", coordinate(q, "fromLat"), "lng", coordinate(q, "fromLng"));
        JsonObject to = JsonObject.of("lat", coordinate(q, "toLat"), "lng", coordinate(q, "toLng"));
        double m = meters(from, to);
        return JsonObject.of("ok", true, "polyline", polyline(List.of(from, to)), "precision", 6L, "distanceMeters", Math.round(m),
                "durationSeconds", Math.round(m / (ROUTE_KMH / 3.6)), "trafficSeconds", null, "via", "straight line");
    }

    private static Object search(JsonObject db, JsonObject acct, Map<String, String> q) {
        String term = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> results = new ArrayList<>();
        for (JsonObject v : term.isEmpty() ? List.<JsonObject>of() : vehicles(db, acct)) {
            List<JsonObject> fixes = readings(db, "fixes", v.str("device_imei"), null);
            if (!fixes.isEmpty() && v.str("nickname").toLowerCase(Locale.ROOT).contains(term)) {
                JsonObject last = fixes.get(fixes.size() - 1);
                results.add(JsonObject.of("name", v.str("nickname"), "address", "Last position at " + last.str("time"),
                        "lat", last.num("lat", 0), "lng", last.num("lng", 0)));
            }
            for (JsonObject g : v.objs("geofences")) {
                if (g.str("name").toLowerCase(Locale.ROOT).contains(term)) {
                    results.add(JsonObject.of("name", g.str("name"), "address", "Geofence of " + v.str("nickname"),
                            "lat", g.num("center_lat", 0), "lng", g.num("center_lng", 0)));
                }
            }
        }
        if (q.containsKey("lat") && q.containsKey("lng")) {
            JsonObject here = JsonObject.of("lat", coordinate(q, "lat"), "lng", coordinate(q, "lng"));
            results.sort(Comparator.comparingDouble(r -> meters(here, r)));
        }
        return JsonObject.of("ok", true, "results", results);
    }

    /** Google encoded polyline, precision 6, of points with lat/lng. */
    private static String polyline(List<JsonObject> points) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (JsonObject p : points) {
            long lat = Math.round(p.num("lat", 0) * 1e6), lng = Math.round(p.num("lng", 0) * 1e6);
            for (long delta : new long[] {lat - prevLat, lng - prevLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    sb.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                sb.append((char) (value + 63));
            }
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    // ---- Small helpers ----

    static String now() { return LocalDateTime.now(ZONE).format(TS); }

    /** "yyyy-MM-dd HH:mm:ss" (or with T, or without seconds) normalized; null or blank = now. */
    static String stamp(String time) {
        if (time == null || time.isBlank()) return now();
        String t = time.trim().replace('T', ' ');
        return LocalDateTime.parse(t.length() == 16 ? t + ":00" : t, TS).format(TS);
    }

    private static long seconds(String from, String to) {
        return Duration.between(LocalDateTime.parse(from, TS), LocalDateTime.parse(to, TS)).getSeconds();
    }

    private static String date(Map<String, String> q) {
        try {
            return LocalDate.parse(q.getOrDefault("date", "")).toString();
        } catch (RuntimeException e) {
            throw new Fail(400, "Give the date as yyyy-MM-dd.");
        }
    }

    private static double coordinate(Map<String, String> q, String key) {
        try {
            return Double.parseDouble(q.get(key));
        } catch (RuntimeException e) {
            throw new Fail(400, "Missing or bad " + key + ".");
        }
    }

    private static double kmh(JsonObject fix) { return fix.num("speed_kmh", 0); }

    private static boolean still(JsonObject fix) { return kmh(fix) < STILL_KMH; }

    /** Haversine distance in metres between two objects with lat/lng. */
    static double meters(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.num("lat", 0)), lat2 = Math.toRadians(b.num("lat", 0));
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.num("lng", 0) - a.num("lng", 0));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double round(double value, int places) { return Math.round(value * Math.pow(10, places)) / Math.pow(10, places); }

    private static String blankToNull(String s) { return s.isBlank() ? null : s; }

    private static String newId(JsonObject db) {
        long id = (long) db.num("next_id", 1);
        db.put("next_id", id + 1);
        return String.valueOf(id);
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static void oneOf(String value, String... allowed) {
        if (!List.of(allowed).contains(value)) throw new IllegalArgumentException(value + " is not one of " + String.join(", ", allowed));
    }

    /** A JSON object: insertion-ordered, with lenient typed reads. */
    static final class JsonObject extends LinkedHashMap<String, Object> {
        static JsonObject of(Object... keysAndValues) {
            JsonObject j = new JsonObject();
            for (int i = 0; i < keysAndValues.length; i += 2) j.put((String) keysAndValues[i], keysAndValues[i + 1]);
            return j;
        }

        JsonObject with(String key, Object value) { put(key, value); return this; }

        String str(String key) { return get(key) == null ? "" : String.valueOf(get(key)); }

        double num(String key, double fallback) { return get(key) instanceof Number n ? n.doubleValue() : fallback; }

        boolean bool(String key, boolean fallback) {
            Object v = get(key);
            return v instanceof Boolean b ? b : v instanceof Number n ? n.doubleValue() != 0 : fallback;
        }

        /** The object under key, created when missing. */
        JsonObject obj(String key) { return (JsonObject) computeIfAbsent(key, k -> new JsonObject()); }

        /** The array under key, created when missing. */
        @SuppressWarnings("unchecked")
        List<Object> list(String key) { return (List<Object>) computeIfAbsent(key, k -> new ArrayList<>()); }

        List<JsonObject> objs(String key) {
            List<JsonObject> out = new ArrayList<>();
            for (Object o : list(key)) out.add((JsonObject) o);
            return out;
        }
    }

    /** Minimal JSON: objects (JsonObject), arrays (List), strings, numbers (Long or Double), booleans, null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json p = new Json(text);
            Object value = p.value();
            p.space();
            if (p.i != text.length()) throw p.error();
            return value;
        }

        private Object value() {
            space();
            if (peek('{')) {
                JsonObject obj = new JsonObject();
                if (peek('}')) return obj;
                do {
                    space();
                    String key = string();
                    expect(':');
                    obj.put(key, value());
                } while (peek(','));
                expect('}');
                return obj;
            }
            if (peek('[')) {
                List<Object> list = new ArrayList<>();
                if (peek(']')) return list;
                do list.add(value()); while (peek(','));
                expect(']');
                return list;
            }
            if (i < s.length() && s.charAt(i) == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw error();
            return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c != '\\') {
                    sb.append(c);
                } else if ((c = s.charAt(i++)) == 'u') {
                    sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    int k = "nrtbf".indexOf(c);
                    sb.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : c);
                }
            }
            return sb.toString();
        }

        private void space() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private boolean peek(char c) {
            space();
            if (i >= s.length() || s.charAt(i) != c) return false;
            i++;
            return true;
        }

        private void expect(char c) { if (!peek(c)) throw error(); }

        private IllegalArgumentException error() { return new IllegalArgumentException("Bad JSON at " + i); }

        static String write(Object v) {
            if (v instanceof Map<?, ?> map) {
                StringJoiner out = new StringJoiner(",", "{", "}");
                map.forEach((k, x) -> out.add(write(String.valueOf(k)) + ":" + write(x)));
                return out.toString();
            }
            if (v instanceof List<?> list) {
                StringJoiner out = new StringJoiner(",", "[", "]");
                list.forEach(x -> out.add(write(x)));
                return out.toString();
            }
            if (v instanceof Double d && (d.isNaN() || d.isInfinite())) return "null";
            if (!(v instanceof String str)) return String.valueOf(v);  // null, Boolean, Long, Double
            StringBuilder sb = new StringBuilder("\"");
            for (char c : str.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            return sb.append('"').toString();
        }
    }

    // ---- Command line ----

    public static void main(String[] args) throws InterruptedException {
        List<String> rest = new ArrayList<>();
        String data = null, port = null;
        for (int k = 0; k < args.length; k++) {
            if (args[k].equals("--data") && k + 1 < args.length) data = args[++k];
            else if (args[k].equals("--port") && k + 1 < args.length) port = args[++k];
            else rest.add(args[k]);
        }
        if (rest.isEmpty() || data == null) usage();
        String command = rest.remove(0);
        int n = rest.size();
        BackendStandIn standIn = new BackendStandIn(Path.of(data));
        try {
            switch (command) {
                case "serve" -> {
                    if (port == null || n != 0) usage();
                    BackendStandIn running = start(Integer.parseInt(port), Path.of(data));
                    System.out.println("Stand-in server on http://127.0.0.1:" + running.port() + "/api.php, data " + data);
                    new CountDownLatch(1).await();
                }
                case "approve" -> standIn.approveAccount(arg(rest, 1, 1, 0));
                case "reject" -> standIn.setAdminApproval(arg(rest, 1, 1, 0), "REJECTED");
                case "subscription" -> standIn.setSubscription(arg(rest, 2, 3, 0), rest.get(1), n > 2 ? rest.get(2) : null);
                case "add-fix" -> {
                    String ignition = arg(rest, 6, 7, 5);
                    standIn.addFix(rest.get(0), Double.parseDouble(rest.get(1)), Double.parseDouble(rest.get(2)),
                            Double.parseDouble(rest.get(3)), Double.parseDouble(rest.get(4)),
                            ignition.equals("1") || ignition.equalsIgnoreCase("true") || ignition.equalsIgnoreCase("on"),
                            n > 6 ? rest.get(6) : null);
                }
                case "add-fuel" -> standIn.addFuelReading(arg(rest, 2, 3, 0), Double.parseDouble(rest.get(1)), n > 2 ? rest.get(2) : null);
                case "add-terms" -> standIn.addTerms(arg(rest, 4, Integer.MAX_VALUE, 0), rest.get(1), rest.get(2),
                        rest.subList(3, n).toArray(new String[0]));
                case "share" -> standIn.shareVehicle(arg(rest, 2, 2, 0), rest.get(1));
                case "add-vehicle" -> System.out.println(standIn.addVehicle(arg(rest, 2, 3, 0), rest.get(1), n > 2 ? rest.get(2) : null));
                default -> usage();
            }
            System.out.println("OK");
        } catch (RuntimeException e) {
            System.err.println("Error: " + e.getMessage());
            System.exit(1);
        }
    }

    /** rest.get(index), after checking that rest holds min..max arguments. */
    private static String arg(List<String> rest, int min, int max, int index) {
        if (rest.size() < min || rest.size() > max) usage();
        return rest.get(index);
    }

    private static void usage() {
        System.err.println(USAGE);
        System.exit(2);
    }
}
