/*
 * Stand-ins for the remote services other than the app's backend, written for local runs and tests and
 * served by StandInService's one HTTPS server (told apart by the Host header):
 *  - graph.facebook.com: an app access token (old plain-text form) and a page's feed (stubs/data/facebook_feed.json);
 *  - torraro.promo.torraro.com: the promotions SDK's active configurations (stubs/data/promotions.json);
 *  - promo-analytics.example: the promotions SDK's analytics events, recorded for tests.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RemoteStandIns {

    private static final Pattern FEED = Pattern.compile("(?:/v\\d+\\.\\d+)?/([\\w.-]+)/feed");
    private static final Pattern CONFIGS = Pattern.compile("/v2/([^/()]+)/apikey/activeConfigs/configuration");
    private static final Pattern ANALYTICS = Pattern.compile("/v2/([^/()]+)/event/mobileSdkAnalytics");
    /** Lifecycle dates, RFC 3339 in UTC with their offset. */
    private static final DateTimeFormatter PROMO_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter FEED_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    private static final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private RemoteStandIns() {
    }

    static void reset() {
        tokens.clear();
        events.clear();
    }

    static List<String> events() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    static StandInService.Reply handle(String host, String method, String path, Map<String, String> q, String type,
                                       byte[] body) throws Exception {
        switch (host) {
            case "graph.facebook.com": return facebook(path, q);
            case "torraro.promo.torraro.com": return CONFIGS.matcher(path).matches() ? configurations() : StandInService.notFound();
            case "promo-analytics.example": return analytics(method, path, type, body);
            default: return StandInService.notFound();
        }
    }

    // ---- graph.facebook.com

    private static StandInService.Reply facebook(String path, Map<String, String> q) throws Exception {
        // A versioned path such as /v2.3/oauth/access_token still gets this plain-text answer
        // here, whereas the Graph API answers those versions with a JSON object holding the token.
        if (path.matches("(?:/v\\d+\\.\\d+)?/oauth/access_token")) {
            if (isBlank(q.get("client_id")) || isBlank(q.get("client_secret")) || !"client_credentials".equals(q.get("grant_type"))) {
                return graphError(400, 101, "client_id, client_secret and grant_type=client_credentials are required");
            }
            // hex only: the app puts the answer into the feed URL as it is
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            return StandInService.text(200, "text/plain", "access_token=" + token);
        }
        Matcher m = FEED.matcher(path);
        if (!m.matches()) return graphError(404, 803, "unknown path " + path);
        // A missing token gets error 190 here, just as a wrong one does, whereas the Graph API
        // answers code 104 when no access token is sent at all.
        if (q.get("access_token") == null || !tokens.contains(q.get("access_token"))) {
            return graphError(400, 190, "Invalid OAuth access token.");
        }
        JSONObject pages = new JSONObject(StandInService.readData("facebook_feed.json"));
        JSONObject page = null;
        for (Iterator<?> it = pages.keys(); it.hasNext(); ) {
            String name = (String) it.next();
            if (name.equals(m.group(1)) || pages.getJSONObject(name).getString("id").equals(m.group(1))) page = pages.getJSONObject(name);
        }
        if (page == null) return graphError(404, 803, "Some of the aliases you requested do not exist: " + m.group(1));
        JSONArray posts = page.getJSONArray("posts"), data = new JSONArray();
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            ZonedDateTime created = ZonedDateTime.now(ZoneOffset.UTC).minusMinutes(post.getInt("minutes_ago"));
            post.remove("minutes_ago");
            post.put("id", page.getString("id") + "_" + (i + 1));
            post.put("created_time", FEED_TIME.format(created));
            data.put(post);
        }
        // The answer is only data, holding every post of the page at once: there is no paging
        // object, and parameters such as limit and fields are ignored, both of which the Graph API
        // honours.
        return StandInService.json(200, new JSONObject().put("data", data));
    }

    private static StandInService.Reply graphError(int status, int code, String message) throws JSONException {
        JSONObject error = new JSONObject().put("message", message).put("type", "OAuthException").put("code", code);
        return StandInService.json(status, new JSONObject().put("error", error));
    }

    // ---- the promotions SDK

    /** The configurations whose lifecycle holds now, keyed by configuration key. */
    private static StandInService.Reply configurations() throws Exception {
        JSONObject all = new JSONObject(StandInService.readData("promotions.json")), active = new JSONObject();
        for (Iterator<?> it = all.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            JSONObject config = all.getJSONObject(key), lifecycle = config.getJSONObject("lifecycle");
            boolean live = lifecycle.getInt("launchDate_in_days") <= 0 && lifecycle.getInt("endDate_in_days") > 0;
            StandInService.datesFromOffsets(lifecycle, PROMO_DATE);
            if (live) active.put(key, config);
        }
        return StandInService.json(200, active);
    }

    private static StandInService.Reply analytics(String method, String path, String type, byte[] body) throws JSONException {
        if (!ANALYTICS.matcher(path).matches()) return StandInService.notFound();
        if (!"POST".equals(method)) return StandInService.json(405, new JSONObject().put("error", "POST only"));
        if (type == null || !type.startsWith("application/json")) {
            return StandInService.json(415, new JSONObject().put("error", "Content-Type must be application/json"));
        }
        String json = new String(body, StandardCharsets.UTF_8);
        try {
            if (isBlank(new JSONObject(json).optString("event", null))) throw new JSONException("no event");
        } catch (JSONException e) {
            return StandInService.json(400, new JSONObject().put("error", "a JSON object with an event is required"));
        }
        events.add(json);
        return StandInService.json(200, new JSONObject().put("status", "ok"));
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
