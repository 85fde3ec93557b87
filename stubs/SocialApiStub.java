/*
 * STAND-IN, not the real services: a local replacement for the VK, OK and Mail.ru server APIs that
 * social-lib calls, so that the library's jobs can run on a machine that reaches none of them. It
 * holds a small world of its own (the apps, users, friendships and app installs seeded below) and
 * computes every answer from that world and the request. VK sign-in (/authorize) is a plain
 * stand-in: no password, the signing-in user is named by a user_id parameter.
 *
 * Start:  java stubs/SocialApiStub.java [port]      (JDK 11+, default port 8090, 127.0.0.1 only)
 * Point the library at it with -DVK.AUTH_URL=http://127.0.0.1:8090/authorize
 *   -DVK.TOKEN_URL=http://127.0.0.1:8090/access_token -DVK.GRAPH_HOST=http://127.0.0.1:8090/method
 *   -DOK.APP_URL=http://127.0.0.1:8090/ok/api -DMy.APP_URL=http://127.0.0.1:8090/my/platform/api
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every route from one synchronized handler over in-memory maps, so issued codes, tokens,
 * installs and the notification counter last only as long as the process does.
 */
public class SocialApiStub {

    // ---- the seeded world ----
    static final String VK_CLIENT_ID = "5550001", VK_CLIENT_SECRET = "vk-secret";
    static final String OK_APPLICATION_KEY = "CBAOKAPPKEY", OK_APPLICATION_SECRET = "ok-secret";
    static final String MY_APP_ID = "707", MY_SECRET_KEY = "my-secret";

    static final Map<Long, String[]> USERS = new TreeMap<>();   // id -> first_name, last_name, sex
    static final Map<Long, Set<Long>> FRIENDS = new HashMap<>();
    static final Map<Long, Integer> INSTALLS = new HashMap<>();  // user who installed the app -> permission mask
    static final Map<String, Integer> PERMISSION_BITS = new HashMap<>();

    static {
        user(1, "Anna", "Ivanova", 1);
        user(2, "Boris", "Petrov", 2);
        user(3, "Vera", "Sidorova", 1);
        user(4, "Gleb", "Orlov", 2);
        user(5, "Daria", "Volkova", 1);
        friends(1, 2);
        friends(1, 3);
        friends(1, 5);
        friends(2, 4);
        friends(3, 5);
        INSTALLS.put(1L, 1 | 2);        // notify, friends
        INSTALLS.put(2L, 1 | 2 | 4);    // notify, friends, photos
        INSTALLS.put(4L, 2);            // friends
        String[] names = {"notify", "friends", "photos", "audio", "video", "", "", "pages", "", "", "status",
                "notes", "messages", "wall", "", "ads", "offline", "docs", "groups", "notifications", "stats"};
        for (int bit = 0; bit < names.length; bit++) {
            if (!names[bit].isEmpty()) PERMISSION_BITS.put(names[bit], 1 << bit);
        }
    }

    static void user(long id, String first, String last, int sex) {
        USERS.put(id, new String[]{first, last, Integer.toString(sex)});
        FRIENDS.put(id, new TreeSet<>());
    }

    static void friends(long a, long b) {
        FRIENDS.get(a).add(b);
        FRIENDS.get(b).add(a);
    }

    // ---- state made by calls ----
    static final class Grant {
        final Long userId;        // null for an app token
        final int mask;
        final String redirectUri;

        Grant(Long userId, int mask, String redirectUri) {
            this.userId = userId;
            this.mask = mask;
            this.redirectUri = redirectUri;
        }
    }

    static final Map<String, Grant> CODES = new HashMap<>();
    static final Map<String, Grant> TOKENS = new HashMap<>();
    static int queuedNotifications = 0;

    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SocialApiStub::handle);
        server.start();
        System.out.println("SocialApiStub (stand-in) listening on http://127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        String location = null;
        if (path.equals("/authorize")) {
            Grant grant;
            try {
                grant = authorize(q);
                String code = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
                // A code is removed only when it is exchanged, so an unused code here stays valid
                // for the life of the process, unlike VK, where an authorization code expires soon
                // after it is issued.
                CODES.put(code, grant);
                location = grant.redirectUri + (grant.redirectUri.contains("?") ? "&" : "?") + "code=" + code;
                status = 302;
                body = "";
            } catch (ApiError e) {
                status = 400;
                body = oauthError("invalid_request", e.getMessage());
            }
        } else if (path.equals("/access_token")) {
            try {
                body = accessToken(q);
            } catch (ApiError e) {
                status = 401;
                body = oauthError(e.code == 1 ? "invalid_client" : "invalid_grant", e.getMessage());
            }
        } else if (path.startsWith("/method/")) {
            try {
                body = "{\"response\":" + vk(path.substring("/method/".length()), q, token(q)) + "}";
            } catch (NumberFormatException e) {
                body = "{\"error\":{\"error_code\":100,\"error_msg\":" + str("Invalid number: " + e.getMessage()) + "}}";
            } catch (ApiError e) {
                body = "{\"error\":{\"error_code\":" + e.code + ",\"error_msg\":" + str(e.getMessage()) + "}}";
            }
        } else if (path.equals("/ok/api/notifications/sendMass")) {
            try {
                body = okSendMass(q);
            } catch (ApiError e) {
                body = "{\"error_code\":" + e.code + ",\"error_msg\":" + str(e.getMessage()) + "}";
            }
        } else if (path.equals("/my/platform/api")) {
            try {
                body = mySend(q);
            } catch (ApiError e) {
                body = "{\"error\":{\"error_code\":" + e.code + ",\"error_msg\":" + str(e.getMessage()) + "}}";
            }
        } else {
            status = 404;
            body = "{\"error\":\"not_found\",\"error_description\":\"no such address in the stand-in\"}";
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " " + q + " -> " + status + " "
                + (location != null ? location : body));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (location != null) exchange.getResponseHeaders().add("Location", location);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- VK sign-in ----
    static Grant authorize(Map<String, String> q) throws ApiError {
        if (!VK_CLIENT_ID.equals(q.get("client_id"))) throw new ApiError(1, "client_id is unknown");
        if (!"code".equals(q.get("response_type"))) throw new ApiError(100, "response_type must be code");
        String redirectUri = required(q, "redirect_uri");
        long userId = q.containsKey("user_id") ? Long.parseLong(q.get("user_id")) : USERS.keySet().iterator().next();
        if (!USERS.containsKey(userId)) throw new ApiError(113, "Invalid user id");
        int mask = 0;
        for (String name : q.getOrDefault("scope", "").split(",")) {
            if (name.isEmpty()) continue;
            if (name.matches("\\d+")) mask |= Integer.parseInt(name);
            else if (PERMISSION_BITS.containsKey(name)) mask |= PERMISSION_BITS.get(name);
            else throw new ApiError(100, "unknown scope " + name);
        }
        return new Grant(userId, mask, redirectUri);
    }

    static String accessToken(Map<String, String> q) throws ApiError {
        if (!VK_CLIENT_ID.equals(q.get("client_id")) || !VK_CLIENT_SECRET.equals(q.get("client_secret"))) {
            throw new ApiError(1, "client_id or client_secret is wrong");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        if ("client_credentials".equals(q.get("grant_type"))) {
            TOKENS.put(token, new Grant(null, 0, null));
            return "{\"access_token\":" + str(token) + ",\"expires_in\":0}";
        }
        Grant grant = CODES.remove(q.getOrDefault("code", ""));
        if (grant == null) throw new ApiError(2, "Code is invalid or expired.");
        if (!grant.redirectUri.equals(q.get("redirect_uri"))) {
            throw new ApiError(2, "redirect_uri is incorrect, check application domain in the settings page");
        }
        TOKENS.put(token, grant);
        INSTALLS.put(grant.userId, grant.mask);
        // The token is reported as lasting a day, but nothing here ever expires it, unlike VK,
        // where a user token stops working once expires_in has passed.
        return "{\"access_token\":" + str(token) + ",\"expires_in\":86400,\"user_id\":" + grant.userId + "}";
    }

    static Grant token(Map<String, String> q) throws ApiError {
        Grant grant = TOKENS.get(q.getOrDefault("access_token", ""));
        if (grant == null) throw new ApiError(5, "User authorization failed");
        return grant;
    }

    // ---- VK API ----
    static String vk(String method, Map<String, String> q, Grant grant) throws ApiError {
        switch (method) {
            case "users.get": {
                List<Long> ids = q.containsKey("user_ids") ? ids(q.get("user_ids")) : List.of(subject(q, grant));
                Set<String> fields = new HashSet<>(Arrays.asList(q.getOrDefault("fields", "").split(",")));
                List<String> users = new ArrayList<>();
                for (Long id : ids) if (USERS.containsKey(id)) users.add(userJson(id, fields));
                if (users.isEmpty()) throw new ApiError(113, "Invalid user id");
                return "[" + String.join(",", users) + "]";
            }
            case "users.isAppUser":
                return INSTALLS.containsKey(subject(q, grant)) ? "1" : "0";
            case "friends.get": {
                List<Long> all = new ArrayList<>(FRIENDS.getOrDefault(subject(q, grant), Set.of()));
                int offset = Math.min(all.size(), Integer.parseInt(q.getOrDefault("offset", "0")));
                int count = Math.min(all.size() - offset, Integer.parseInt(q.getOrDefault("count", "5000")));
                Set<String> fields = new HashSet<>(Arrays.asList(q.getOrDefault("fields", "").split(",")));
                List<String> items = new ArrayList<>();
                // Each friend is returned as an object with names even when no fields are asked
                // for, unlike VK, whose friends.get gives plain numeric ids in that case.
                for (Long id : all.subList(offset, offset + count)) items.add(userJson(id, fields));
                return "{\"count\":" + all.size() + ",\"items\":[" + String.join(",", items) + "]}";
            }
            case "account.getAppPermissions":
                if (grant.userId == null) throw new ApiError(15, "Access denied: user token needed");
                return Integer.toString(grant.mask);
            case "secure.sendNotification": {
                if (grant.userId != null) throw new ApiError(15, "Access denied: app token needed");
                if (!VK_CLIENT_SECRET.equals(q.get("client_secret"))) throw new ApiError(4, "Incorrect signature");
                required(q, "message");
                List<String> notified = new ArrayList<>();
                for (Long id : ids(required(q, "user_ids"))) if (INSTALLS.containsKey(id)) notified.add(id.toString());
                return str(String.join(",", notified));
            }
            case "execute":
                return execute(required(q, "code"), grant);
            default:
                throw new ApiError(3, "Unknown method passed");
        }
    }

    static final Pattern CALL = Pattern.compile("API\\.(\\w+\\.\\w+)\\((\\{[^)]*})?\\)");
    /**
     * Only string-valued arguments are read, so a call such as API.friends.get({"count":5}) loses
     * its count here, unlike VKScript, which also accepts numbers.
     */
    static final Pattern ARG = Pattern.compile("\"(\\w+)\":\"([^\"]*)\"");

    /** Evaluates return [API.a.b({"k":"v",...}),...]; with the same handlers. */
    static String execute(String code, Grant grant) throws ApiError {
        String script = code.trim();
        if (!script.startsWith("return [") || !script.endsWith("];")) throw new ApiError(12, "Unable to compile code");
        List<String> results = new ArrayList<>();
        Matcher call = CALL.matcher(script);
        while (call.find()) {
            Map<String, String> args = new LinkedHashMap<>();
            Matcher arg = ARG.matcher(call.group(2) == null ? "" : call.group(2));
            while (arg.find()) args.put(arg.group(1), arg.group(2));
            results.add(vk(call.group(1), args, grant));
        }
        // VK caps execute at 25 API calls, but here the count is checked only after every call has
        // run, so calls past the 25th, such as a 26th secure.sendNotification, still take effect
        // before the error is returned.
        if (results.size() > 25) throw new ApiError(13, "Runtime error: too many API calls");
        return "[" + String.join(",", results) + "]";
    }

    static long subject(Map<String, String> q, Grant grant) throws ApiError {
        if (q.containsKey("user_id")) return Long.parseLong(q.get("user_id"));
        if (grant.userId == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: user_id");
        return grant.userId;
    }

    static String userJson(long id, Set<String> fields) {
        String[] user = USERS.get(id);
        StringBuilder json = new StringBuilder("{\"id\":" + id + ",\"first_name\":" + str(user[0])
                + ",\"last_name\":" + str(user[1]));
        if (fields.contains("sex")) json.append(",\"sex\":").append(user[2]);
        if (fields.contains("counters")) json.append(",\"counters\":{\"friends\":").append(FRIENDS.get(id).size()).append('}');
        return json.append('}').toString();
    }

    // ---- OK ----
    static String okSendMass(Map<String, String> q) throws ApiError {
        if (!OK_APPLICATION_KEY.equals(q.get("application_key"))) throw new ApiError(101, "PARAM_API_KEY : Application key is invalid");
        if (!sign(q, OK_APPLICATION_SECRET).equals(q.get("sig"))) throw new ApiError(104, "PARAM_SIGNATURE : Invalid signature");
        required(q, "text");
        Date expires;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            format.setLenient(false);
            expires = format.parse(required(q, "expires"));
        } catch (ParseException e) {
            throw new ApiError(100, "PARAM : expires must be yyyy.MM.dd HH:mm");
        }
        if (!expires.after(new Date())) throw new ApiError(100, "PARAM : expires is in the past");
        return str(Integer.toString(++queuedNotifications));
    }

    // ---- Mail.ru ----
    static String mySend(Map<String, String> q) throws ApiError {
        if (!MY_APP_ID.equals(q.get("app_id"))) throw new ApiError(101, "Invalid app_id");
        if (!sign(q, MY_SECRET_KEY).equals(q.get("sig"))) throw new ApiError(104, "Invalid signature");
        if (!"notifications.send".equals(q.get("method"))) throw new ApiError(103, "Unknown method");
        required(q, "text");
        List<String> notified = new ArrayList<>();
        for (Long uid : ids(required(q, "uids"))) if (INSTALLS.containsKey(uid)) notified.add(uid.toString());
        return "[" + String.join(",", notified) + "]";
    }

    // ---- helpers ----
    /** MD5 hex of the parameters other than sig, sorted by name as name=value, then the secret. */
    static String sign(Map<String, String> q, String secret) throws ApiError {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(q).entrySet()) {
            if (!e.getKey().equals("sig")) s.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(s.append(secret).toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String required(Map<String, String> q, String name) throws ApiError {
        String value = q.get(name);
        if (value == null || value.isEmpty()) throw new ApiError(100, "One of the parameters specified was missing or invalid: " + name);
        return value;
    }

    static List<Long> ids(String list) throws ApiError {
        List<Long> ids = new ArrayList<>();
        try {
            for (String id : list.split(",")) if (!id.trim().isEmpty()) ids.add(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            throw new ApiError(113, "Invalid user id");
        }
        return ids;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static String oauthError(String error, String description) {
        return "{\"error\":" + str(error) + ",\"error_description\":" + str(description) + "}";
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
