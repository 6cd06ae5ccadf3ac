// Stand-in for the tracking server that the app names (trac.trackerhost.example): a small HTTP
// server on 127.0.0.1 serving just the endpoints the app calls, its accounts from accounts.json.
// The app reaches it through Java's proxy setting (http.proxyHost/http.proxyPort).
package trackerhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingServer {
    private final HttpServer mServer;
    private final Map<String, JSONObject> mAccounts = new HashMap<>();
    private final Map<String, Integer> mTrackIndex = new ConcurrentHashMap<>();
    private final Map<String, Integer> mAppOpened = new ConcurrentHashMap<>();
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Boolean>> mAlerts = new ConcurrentHashMap<>();

    /** Serves the accounts of the given JSON array on a free port of 127.0.0.1. */
    public TrackingServer(String accountsJson) throws IOException, JSONException {
        JSONArray accounts = new JSONArray(accountsJson);
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            mAccounts.put(account.getString("mobileno"), account);
            mTrackIndex.put(account.getString("mobileno"), 0);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The FCM token registered for the number, or null. */
    public String tokenOf(String mobile) {
        return mTokens.get(mobile);
    }

    /** Each alert's last recorded state for the number. */
    public Map<String, Boolean> alertsOf(String mobile) {
        return mAlerts.getOrDefault(mobile, new HashMap<>());
    }

    /** How often the app reported being opened by the number. */
    public int appOpenedCount(String mobile) {
        return mAppOpened.getOrDefault(mobile, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            answer = answer(exchange.getRequestURI().getPath(), params);
        } catch (JSONException e) {
            answer = "Server error: " + e.getMessage();
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> params) throws JSONException {
        switch (path) {
            case "/k/api.php":
                return api(params.getOrDefault("type", ""), params.get("mobileno")).toString();
            case "/alerts/customRegLite.php":
                if (!mAccounts.containsKey(params.get("user"))) return "Unknown number " + params.get("user");
                mTokens.put(params.get("user"), String.valueOf(params.get("fcm_token")));
                return "Token registered for " + params.get("user");
            case "/alerts/RegIdDeleteFromServer_lite.php":
                if (!isRegistered(params)) return "Unknown number or token";
                mTokens.remove(params.get("mobile"));
                return "Token removed for " + params.get("mobile");
            case "/alerts/update_notification_reg_llite.php":
                return recordAlert(params, true);
            case "/alerts/update_notification_switch_off_lite.php":
                return recordAlert(params, false);
            default:
                return null;
        }
    }

    private JSONObject api(String type, String mobile) throws JSONException {
        JSONObject account = mobile == null ? null : mAccounts.get(mobile);
        JSONObject answer = new JSONObject().put("status", "failed");
        if (account == null) return answer;
        if (type.equals("login")) {
            for (String key : new String[]{"parentname", "mobileno", "organization", "whatsappno", "callno", "smsno", "panicno"}) {
                answer.put(key, account.getString(key));
            }
            return answer.put("status", "success");
        }
        if (!type.equals("app_opened") && !type.equals("vehicleList")) return answer;
        if (type.equals("app_opened")) mAppOpened.merge(mobile, 1, Integer::sum);
        JSONObject vehicle = account.getJSONObject("vehicle");
        JSONArray track = vehicle.getJSONArray("track");
        int index = mTrackIndex.get(mobile);
        if (type.equals("vehicleList")) mTrackIndex.put(mobile, (index + 1) % track.length());
        JSONObject point = track.getJSONObject(index);
        return answer.put("status", "success").put("vehicle", new JSONObject()
                .put("unitname", vehicle.getString("unitname"))
                .put("vehstatus", vehicle.getString("vehstatus"))
                .put("reporttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("latitude", point.getString("latitude"))
                .put("longitude", point.getString("longitude"))
                .put("location", point.getString("location")));
    }

    private String recordAlert(Map<String, String> params, boolean on) {
        if (!isRegistered(params)) return "Unknown number or token";
        String alert = params.getOrDefault("result", "").replaceFirst("(On|Off)$", "").toLowerCase();
        mAlerts.computeIfAbsent(params.get("mobile"), k -> new ConcurrentHashMap<>()).put(alert, on);
        return "Alert " + alert + " switched " + (on ? "on" : "off");
    }

    private boolean isRegistered(Map<String, String> params) {
        String token = mTokens.get(String.valueOf(params.get("mobile")));
        return token != null && token.equals(params.get("fcm_token"));
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }
}
