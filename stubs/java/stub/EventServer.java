/*
 * Stand-in for the event server, which can't be had here: it answers the app's *.svc calls on
 * 127.0.0.1 from stubs/event.json, and keeps rewards, stamps and evaluations in memory only.
 * event.json: {version, eventType, dayList, activitySurveyList, eventSurveyList, staffList,
 * categories, attendees: [{user, stamps}], stampCodes: {code: {stampId, sponsorName, stampPhoto, stampReward}}}
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EventServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final JsonObject data;
    /** Every accepted evaluation as {kind, userId, evaluation}. */
    private final JsonArray evaluations = new JsonArray();
    private HttpServer server;

    public EventServer(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            JsonElement parsed = GSON.fromJson(reader, JsonElement.class);
            if (parsed == null || !parsed.isJsonObject()) {
                throw new IOException("Not a JSON object: " + dataFile);
            }
            data = parsed.getAsJsonObject();
        }
    }

    /** Starts serving on 127.0.0.1 (port 0 picks a free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        try {
            // The app spells paths in mixed case, some with a trailing slash.
            String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("^/+|/+$", "");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = readBody(exchange.getRequestBody());
            JsonObject reply;
            switch (exchange.getRequestMethod().toUpperCase(Locale.ROOT) + " " + path) {
                case "GET activities.svc/getversion":
                    reply = success("version");
                    break;
                case "GET activities.svc":
                    reply = success("version", "eventType", "dayList", "activitySurveyList", "eventSurveyList");
                    break;
                case "GET speakers.svc":
                    reply = success("version", "staffList");
                    break;
                case "GET sponsors.svc":
                    reply = success("version", "categories");
                    break;
                case "POST authentications.svc/login":
                    reply = login(body);
                    break;
                case "POST authentications.svc/reward":
                    reply = reward(query.get("session"), query.get("stamp"));
                    break;
                case "POST evaluations.svc/activityevaluation":
                    reply = evaluate("activityEvaluation", query.get("session"), body);
                    break;
                case "POST evaluations.svc/eventevaluation":
                    reply = evaluate("eventEvaluation", query.get("session"), body);
                    break;
                default:
                    send(exchange, 404, failure("Not found"));
                    return;
            }
            send(exchange, 200, reply);
        } finally {
            exchange.close();
        }
    }

    private JsonObject login(String body) {
        JsonObject request = parseObject(body);
        if (request == null) {
            return failure("Invalid request");
        }
        JsonElement email = request.get("email");
        if (email == null || !email.isJsonPrimitive() || email.getAsString().trim().isEmpty()) {
            return failure("Email is required");
        }
        JsonObject attendee = attendeeBy("email", email.getAsString().trim(), true);
        if (attendee == null) {
            return failure("Email is not registered");
        }
        JsonObject reply = success();
        reply.add("user", attendee.get("user").deepCopy());
        reply.add("stamps", attendee.get("stamps").deepCopy());
        return reply;
    }

    private JsonObject reward(String session, String code) {
        JsonObject attendee = attendeeBy("session", session, false);
        if (attendee == null) {
            return failure("Invalid session");
        }
        JsonObject stamp = code == null ? null : data.getAsJsonObject("stampCodes").getAsJsonObject(code);
        if (stamp == null) {
            return failure("Invalid stamp code");
        }
        JsonObject user = attendee.getAsJsonObject("user");
        int total = user.get("reward").getAsInt() + stamp.get("stampReward").getAsInt();
        user.addProperty("reward", total);
        collect(attendee, stamp);

        JsonObject reward = stamp.deepCopy();
        reward.addProperty("reward", total);
        JsonObject reply = success();
        reply.add("reward", reward);
        return reply;
    }

    /** Counts the stamp in the attendee's list: one more, or a new entry with count 1 put first, as the app does. */
    private static void collect(JsonObject attendee, JsonObject stamp) {
        JsonArray stamps = attendee.getAsJsonArray("stamps");
        String id = stamp.get("stampId").getAsString();
        for (JsonElement element : stamps) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("id").getAsString().equals(id)) {
                item.addProperty("count", item.get("count").getAsInt() + 1);
                return;
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("name", stamp.get("sponsorName").getAsString());
        item.addProperty("reward", stamp.get("stampReward").getAsInt());
        item.addProperty("photo", stamp.get("stampPhoto").getAsString());
        item.addProperty("count", 1);
        JsonArray collected = new JsonArray();
        collected.add(item);
        collected.addAll(stamps);
        attendee.add("stamps", collected);
    }

    private JsonObject evaluate(String kind, String session, String body) {
        JsonObject attendee = attendeeBy("session", session, false);
        if (attendee == null) {
            return failure("Invalid session");
        }
        JsonObject evaluation = parseObject(body);
        if (evaluation == null || !(evaluation.get("evaluationList") instanceof JsonArray)) {
            return failure("Invalid evaluation");
        }
        JsonObject record = new JsonObject();
        record.addProperty("kind", kind);
        record.add("userId", attendee.getAsJsonObject("user").get("id").deepCopy());
        record.add("evaluation", evaluation);
        evaluations.add(record);
        return success();
    }

    /** The attendee whose user field equals value, or null. */
    private JsonObject attendeeBy(String field, String value, boolean ignoreCase) {
        for (JsonElement element : data.getAsJsonArray("attendees")) {
            JsonObject attendee = element.getAsJsonObject();
            String known = attendee.getAsJsonObject("user").get(field).getAsString();
            if (ignoreCase ? known.equalsIgnoreCase(value) : known.equals(value)) {
                return attendee;
            }
        }
        return null;
    }

    /** {"success": true} plus copies of the named top-level data fields; an error if one is missing. */
    private JsonObject success(String... keys) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        for (String key : keys) {
            if (!data.has(key)) {
                return failure("The event has no " + key + " yet");
            }
            reply.add(key, data.get(key).deepCopy());
        }
        return reply;
    }

    private static JsonObject failure(String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("error", error);
        return reply;
    }

    /** The text as a JSON object, or null when it is empty, not JSON or not an object. */
    private static JsonObject parseObject(String text) {
        try {
            JsonElement element = GSON.fromJson(text, JsonElement.class);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The server has already refused malformed escapes, so decoding cannot fail here. */
    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
