// Stand-in for the game's server and for VK's API, which can't be reached from here.
// Run from the project's folder: java stubs/server/GameServer.java [port]   (port 8080 by default)
// It answers the calls of RestApiImpl and of the VK stand-in (stubs/java/com/vk) from
// data.properties beside this file, and prints each request it gets.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    private final List<String> pricePoints = new ArrayList<>();
    private final String[] me;
    private final List<String[]> friends = new ArrayList<>();
    private final Set<String> savedPurchaseTokens = new HashSet<>();
    private int sentRequests = 0;

    GameServer(Properties data) {
        for (String id : data.getProperty("pricePoints", "").split(",")) {
            if (!id.isBlank()) pricePoints.add(id.trim());
        }
        me = data.getProperty("vk.me").split(";");
        for (int i = 1; data.getProperty("vk.friend." + i) != null; i++) {
            friends.add(data.getProperty("vk.friend." + i).split(";"));
        }
    }

    public static void main(String[] args) throws IOException {
        Properties data = new Properties();
        try (FileReader reader = new FileReader("stubs/server/data.properties", StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        GameServer game = new GameServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", game::handle);
        server.start();
        System.out.println("GameServer listening on http://localhost:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body));
        System.out.flush();
        Map<String, String> params = parseQuery(query);
        int status = 200;
        String reply;
        switch (path) {
            case "/AndroidPayments/AllPricePoints":
                reply = jsonArray(pricePoints);
                break;
            case "/AndroidPayments":
                // A purchase is kept once, for a known user and a product the game sells.
                String token = field(body, "PurchaseToken");
                boolean valid = field(body, "UserId") != null && pricePoints.contains(field(body, "ProductId"))
                        && token != null && savedPurchaseTokens.add(token);
                status = valid ? 200 : 400;
                reply = String.valueOf(valid);
                break;
            case "/User/SaveUserAttributes":
            case "/User/ChangeLanguage":
            case "/Notifications/":
                reply = "true";
                break;
            case "/method/users.get":
            case "/method/apps.getFriendsList":
            case "/method/apps.sendRequest":
                reply = vk(path.substring("/method/".length()), params);
                break;
            default:
                status = 404;
                reply = "not found";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String vk(String method, Map<String, String> params) {
        // Any access_token value counts as signed in, and the v parameter is not checked; VK's API
        // answers an invalid token with error 5 and a call without v with an error.
        if (params.get("access_token") == null) {
            return vkError(5, "User authorization failed: no access_token passed.");
        }
        switch (method) {
            case "users.get":
                // photo_100 is always sent here; VK's users.get returns it only when the fields
                // parameter asks for it.
                return "{\"response\":[" + vkUser(me) + "]}";
            case "apps.getFriendsList":
                // type request: friends who have the app; invite: the others
                boolean withApp = "request".equals(params.get("type"));
                List<String> items = new ArrayList<>();
                for (String[] friend : friends) {
                    if ("app".equals(friend[4]) == withApp) items.add(vkUser(friend));
                }
                return "{\"response\":{\"count\":" + items.size() + ",\"items\":" + items + "}}";
            default:
                for (String[] friend : friends) {
                    if (friend[0].equals(params.get("user_id"))) return "{\"response\":" + (++sentRequests) + "}";
                }
                return vkError(100, "One of the parameters specified was missing or invalid: user_id");
        }
    }

    private static String vkUser(String[] user) {
        return String.format("{\"id\":%s,\"first_name\":%s,\"last_name\":%s,\"photo_100\":%s}",
                user[0], quote(user[1]), quote(user[2]), quote(user[3]));
    }

    private static String vkError(int code, String message) {
        return "{\"error\":{\"error_code\":" + code + ",\"error_msg\":" + quote(message) + "}}";
    }

    private static String jsonArray(List<String> values) {
        List<String> quoted = new ArrayList<>();
        for (String value : values) quoted.add(quote(value));
        return quoted.toString();
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The string value of a top-level field of a flat JSON object, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
