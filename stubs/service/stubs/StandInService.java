/*
 * Stand-in for the app's backend service (https://service.example/3.0/ and https://apps.example/3.0/,
 * "?action=..."), written for local runs and tests. One HTTPS server on port 443 of the address that
 * service.example resolves to (run the JVM with -Djdk.net.hosts.file=stubs/hosts) also answers the other
 * remote services the code names, told apart by the Host header: see RemoteStandIns. Its key store is
 * the PKCS12 file named by javax.net.ssl.trustStore (password javax.net.ssl.trustStorePassword). Data
 * comes from stubs/data (or the system property stub.data); images are solid-colour PNGs made here.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInService {

    static final String BASE = "https://service.example";
    /** The sign-up fields save_preferences takes and get_preferences gives back. */
    static final String[] PREF_KEYS = {"first_name", "last_name", "email", "birthdate", "mobile_number", "city",
            "state", "zip", "mobile_opt_in", "email_opt_in", "gender"};
    static final String[] SCREEN_SIZES = {"small", "normal", "large", "xlarge"};
    /** A play counts as made at the mall within this many metres of it. */
    static final int AT_MALL_METRES = 500;
    private static final Pattern IMAGE_PATH = Pattern.compile("/images/(\\d{1,4})x(\\d{1,4})/([\\w.-]+)\\.png");

    private static HttpsServer server;
    private static ExecutorService pool;

    private static volatile int game;
    private static volatile boolean win;
    private static volatile String missingImage;

    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    static final Map<String, Map<String, String>> preferences = new ConcurrentHashMap<String, Map<String, String>>();
    static final List<Map<String, String>> signups = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Milliseconds by which an action's answers are held back, as on a slow network. */
    static final Map<String, Long> delays = new ConcurrentHashMap<String, Long>();
    /** The HTTP status each failing action answers with. */
    static final Map<String, Integer> failing = new ConcurrentHashMap<String, Integer>();
    /** Today's play per udid. */
    static final Map<String, Play> plays = new HashMap<String, Play>();
    private static final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
    /** Contents a test gave in place of files of stubs/data, by file name. */
    private static final Map<String, String> data = new ConcurrentHashMap<String, String>();

    static final class Play {
        LocalDate day = LocalDate.now();
        int attempts;
        boolean spent, won, claimed;
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static {
        reset();
    }

    private StandInService() {
    }

    /** Starts the server once; later calls do nothing until stop(). */
    public static synchronized void start() {
        if (server != null) return;
        try {
            String storeFile = System.getProperty("javax.net.ssl.trustStore");
            if (storeFile == null) throw new IllegalStateException("javax.net.ssl.trustStore is not set");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(storeFile)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("service.example"), 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StandInService::handle);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-service");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("the stand-in service could not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** Forgets everything the app sent and goes back to the default settings. */
    public static void reset() {
        Properties settings = new Properties();
        try (Reader in = new FileReader(dataFile("settings.properties"))) {
            settings.load(in);
        } catch (IOException e) {
            // no settings file: the built-in defaults below
        }
        setGame(Integer.parseInt(System.getProperty("stub.game", settings.getProperty("game", "3")).trim()));
        setWin(Boolean.parseBoolean(System.getProperty("stub.win", settings.getProperty("win", "true")).trim()));
        failing.clear();
        setMissingImage(null);
        requests.clear();
        data.clear();
        preferences.clear();
        signups.clear();
        delays.clear();
        synchronized (plays) {
            plays.clear();
        }
        RemoteStandIns.reset();
    }

    /** The game type play_game serves: 1 doors, 2 snow globe, 3 wheel, 4 slots, 5 scratch, 6 windy day, 7 matchstick. */
    public static void setGame(int gameType) {
        if (gameType < 1 || gameType > 7) throw new IllegalArgumentException("game type " + gameType);
        game = gameType;
    }

    public static int getGame() {
        return game;
    }

    /** Whether a play made today wins (until that play is spent, which fixes its outcome). */
    public static void setWin(boolean wins) {
        win = wins;
    }

    public static boolean getWin() {
        return win;
    }

    /** Makes the action answer {"error": message} and no result, with this HTTP status, as when the backend fails (null: answer again). */
    public static void setFailing(String action, Integer status) {
        if (status == null) failing.remove(action); else failing.put(action, status);
    }

    /** The image name (or null for none) whose /images/<w>x<h>/<name>.png answers 404, as a failed download. */
    public static void setMissingImage(String name) {
        missingImage = name;
    }

    /** Holds back each answer to this action by that many milliseconds, until reset(). */
    public static void delay(String action, long millis) {
        delays.put(action, millis);
    }

    /** Serves this content in place of the stubs/data file of that name (e.g. facebook_feed.json) until reset(). */
    public static void setData(String name, String content) {
        data.put(name, content);
    }

    /** Every request so far, in order, as host + path + "?" + raw query. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** What save_preferences saved for this udid, or null if nothing was saved. */
    public static Map<String, String> preferences(String udid) {
        Map<String, String> saved = preferences.get(udid);
        return saved == null ? null : new LinkedHashMap<String, String>(saved);
    }

    /** The parameters of each accepted silverpop_login (it carries no udid). */
    public static List<Map<String, String>> signups() {
        synchronized (signups) {
            return new ArrayList<Map<String, String>>(signups);
        }
    }

    /** The JSON bodies the promotions SDK posted to its analytics service, in order. */
    public static List<String> analyticsEvents() {
        return RemoteStandIns.events();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in services listening on https://service.example:443 (game " + game + ", win " + win + ")");
        Thread.currentThread().join();
    }

    // ---- dispatch

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            requests.add(host + path + (rawQuery == null ? "" : "?" + rawQuery));
            Map<String, String> q = query(rawQuery);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(query(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/images/")) {
                reply = image(path);
            } else if (path.startsWith("/pages/") && path.endsWith(".html")) {
                String name = path.substring(7, path.length() - 5);
                reply = text(200, "text/html", "<html><head><title>" + name + "</title></head><body><h1>" + name
                        + "</h1><p>Page " + name + " on " + host + ".</p></body></html>");
            } else if (host.equals("service.example") || host.equals("apps.example")) {
                reply = path.equals("/3.0/") || path.equals("/3.0") ? action(q) : notFound();
            } else {
                reply = RemoteStandIns.handle(host, ex.getRequestMethod(), path, q, type, body);
            }
        } catch (Exception e) {
            reply = text(500, "text/plain", "stand-in service error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply action(Map<String, String> q) throws IOException, JSONException, InterruptedException {
        String action = q.containsKey("action") ? q.get("action") : "";
        if (delays.containsKey(action)) Thread.sleep(delays.get(action));
        if (failing.containsKey(action)) return json(failing.get(action), new JSONObject().put("error", "the service is unavailable"));
        switch (action) {
            case "splash": return splash(q.get("property_id"));
            case "list_locations": return json(200, new JSONArray(readData("locations.json")));
            case "location_info": return locationInfo(q.get("property_id"));
            case "get_preferences": return getPreferences(q.get("udid"));
            case "save_preferences": return savePreferences(q);
            case "silverpop_login": return silverpopLogin(q);
            case "showemail": return text(200, "text/plain", String.valueOf(emailSignup(q.get("mall_id"))));
            case "play_game": return playGame(q);
            case "spend_play": return spendPlay(q.get("udid"));
            case "profile_update": return profileUpdate(q.get("udid"));
            case "game_rules_html": return text(200, "text/html", readData("game_rules.html"));
            default: return result(400, 0, "unknown action '" + action + "'");
        }
    }

    // ---- the app's actions

    private static Reply splash(String propertyId) throws IOException, JSONException {
        if (location(propertyId) == null) return result(404, 0, "unknown property_id");
        JSONObject splash = new JSONObject();
        for (String size : SCREEN_SIZES) {
            // the bottom image gets the chunk of the app's nine-patch, so it has that content size (320x100)
            splash.put("top_" + size, BASE + "/images/320x160/splash_top_" + size + ".png");
            splash.put("bottom_" + size, BASE + "/images/320x100/splash_bottom_" + size + ".png");
        }
        return json(200, splash);
    }

    private static Reply locationInfo(String propertyId) throws IOException, JSONException {
        File file = propertyId == null || !propertyId.matches("\\w+") ? null : dataFile("location_" + propertyId + ".json");
        if (file == null || !file.isFile()) return result(404, 0, "unknown property_id");
        JSONObject info = new JSONObject(readData(file.getName()));
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        for (String list : new String[]{"tenants", "movies", "sales", "events"}) {
            JSONArray items = info.has(list) ? info.getJSONArray(list) : new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (!item.has("property_id")) item.put("property_id", propertyId);
                datesFromOffsets(item, day);
            }
        }
        return json(200, info);
    }

    /** Replaces each "name_in_days": n by "name": today + n days in the given format. */
    static void datesFromOffsets(JSONObject item, DateTimeFormatter format) throws JSONException {
        List<String> keys = new ArrayList<String>();
        for (Iterator<?> it = item.keys(); it.hasNext(); ) keys.add((String) it.next());
        for (String key : keys) {
            if (key.endsWith("_in_days")) {
                ZonedDateTime when = ZonedDateTime.now().plusDays(item.getInt(key));
                item.remove(key);
                item.put(key.substring(0, key.length() - 8), format.format(when));
            }
        }
    }

    private static Reply getPreferences(String udid) throws JSONException {
        Map<String, String> saved = udid == null ? null : preferences.get(udid);
        JSONObject answer = new JSONObject();
        if (saved != null) for (String key : PREF_KEYS) answer.put(key, saved.get(key));
        return json(200, answer);
    }

    private static Reply savePreferences(Map<String, String> q) throws JSONException {
        String udid = q.get("udid");
        if (udid == null || udid.isEmpty()) return result(400, 0, "udid is required");
        Map<String, String> saved = new LinkedHashMap<String, String>();
        // the app leaves out empty fields, so a field not sent is saved empty
        for (String key : PREF_KEYS) saved.put(key, q.containsKey(key) ? q.get(key) : "");
        preferences.put(udid, saved);
        return result(200, 1, "");
    }

    private static Reply silverpopLogin(Map<String, String> q) throws JSONException {
        String email = q.get("email"), mallId = q.get("mall_id");
        if (email == null || !email.contains("@")) return result(400, 0, "a valid email is required");
        if (mallId == null || !mallId.matches("[0-9]{4}")) return result(400, 0, "mall_id must be four digits");
        Map<String, String> signup = new LinkedHashMap<String, String>(q);
        signup.remove("action");
        signups.add(signup);
        return result(200, 1, "");
    }

    private static boolean emailSignup(String propertyId) throws IOException, JSONException {
        JSONObject location = location(propertyId);
        return location != null && location.optBoolean("email_signup", false);
    }

    private static Reply playGame(Map<String, String> q) throws IOException, JSONException {
        String udid = q.get("udid");
        if (udid == null || udid.isEmpty()) return result(400, 0, "udid is required");
        int distance;
        try {
            distance = Integer.parseInt(q.get("distance"));
        } catch (NumberFormatException e) {
            distance = 10000;
        }
        int type = game;
        JSONObject games = new JSONObject(readData("games.json"));
        JSONObject config = new JSONObject(games.getJSONObject("common").toString());
        JSONObject special = games.getJSONObject(String.valueOf(type));
        for (Iterator<?> it = special.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            config.put(key, special.get(key));
        }
        // the app parses these two lists from strings holding a JSON array
        config.put("good_images", config.getJSONArray("good_images").toString());
        config.put("bad_images", config.getJSONArray("bad_images").toString());
        config.put("game_type", type);
        config.put("at_mall", distance <= AT_MALL_METRES ? 1 : 0);
        synchronized (plays) {
            Play play = today(udid);
            play.attempts++;
            if (!play.spent) play.won = win;
            config.put("can_play", play.spent ? 0 : 1);
            config.put("win", play.won ? 1 : 0);
            config.put("play_attempt", play.attempts);
        }
        return json(200, config);
    }

    private static Reply spendPlay(String udid) throws JSONException {
        if (udid == null || udid.isEmpty()) return result(400, 0, "udid is required");
        synchronized (plays) {
            Play play = today(udid);
            if (play.spent) return result(200, 0, "no plays left today");
            play.spent = true;
        }
        return result(200, 1, "");
    }

    private static Reply profileUpdate(String udid) throws JSONException {
        synchronized (plays) {
            Play play = udid == null ? null : plays.get(udid);
            if (play == null || !play.day.equals(LocalDate.now()) || !play.spent || !play.won) {
                return result(200, 0, "no winning play today for this device");
            }
            if (play.claimed) return result(200, 0, "today's prize was already claimed");
            play.claimed = true;
        }
        return result(200, 1, "");
    }

    /** The caller holds the plays lock. */
    private static Play today(String udid) {
        Play play = plays.get(udid);
        if (play == null || !play.day.equals(LocalDate.now())) {
            play = new Play();
            plays.put(udid, play);
        }
        return play;
    }

    private static JSONObject location(String propertyId) throws IOException, JSONException {
        JSONArray locations = new JSONArray(readData("locations.json"));
        for (int i = 0; i < locations.length(); i++) {
            if (locations.getJSONObject(i).getString("property_id").equals(propertyId)) return locations.getJSONObject(i);
        }
        return null;
    }

    // ---- images: /images/<width>x<height>/<name>.png, one solid colour chosen from the name

    static Reply image(String path) throws IOException {
        Matcher m = IMAGE_PATH.matcher(path);
        if (!m.matches() || m.group(3).equals(missingImage)) return notFound();
        int w = Integer.parseInt(m.group(1)), h = Integer.parseInt(m.group(2));
        if (w < 1 || h < 1 || w > 2048 || h > 2048) return notFound();
        byte[] png = images.get(path);
        if (png == null) {
            png = png(w, h, colour(m.group(3)));
            images.put(path, png);
        }
        return new Reply(200, "image/png", png);
    }

    /** A mid-bright colour whose hue comes from the name, so different names look different. */
    static int colour(String name) {
        float hue = ((name.hashCode() * 0x9E3779B1) >>> 8) / (float) (1 << 24) * 6f;
        int sector = (int) hue;
        float f = hue - sector, v = 0.85f, p = v * 0.35f, qq = v * (1 - 0.65f * f), t = v * (1 - 0.65f * (1 - f));
        float[][] rgb = {{v, t, p}, {qq, v, p}, {p, v, t}, {p, qq, v}, {t, p, v}, {v, p, qq}};
        float[] c = rgb[sector % 6];
        return Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(header);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        d.write(typeBytes);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- helpers

    static File dataFile(String name) {
        return new File(System.getProperty("stub.data", "stubs/data"), name);
    }

    /** The stubs/data file of that name, or what setData gave in its place. */
    public static String readData(String name) throws IOException {
        String given = data.get(name);
        if (given != null) return given;
        return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static Reply text(int code, String type, String body) {
        return new Reply(code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(int code, Object json) {
        return text(code, "application/json", json.toString());
    }

    /** The service's usual answer: {"result": 1 or 0, "error": message} (the app reads both keys). */
    static Reply result(int code, int result, String error) throws JSONException {
        return json(code, new JSONObject().put("result", result).put("error", error));
    }

    static Reply notFound() {
        return text(404, "text/plain", "not found");
    }
}
