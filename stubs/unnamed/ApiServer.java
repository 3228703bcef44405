/*
 * Stand-in for the AnyTalk API server: a small HTTP server on 127.0.0.1, on a free port, that
 * answers from a JSON data file of the form
 * {"token": "...", "conversations": {"<id>": {"kind", "title", "last_read_seq",
 * "notification_sound", "messages": [{"seq", "sender_name", "kind", "body", "lang"}],
 * "translations": {"<seq>": "<text>"}}}}.
 * GET /api/v1/conversations/{id} answers {"conversation": {...}} without messages and
 * translations; GET .../messages?after_seq=N&limit=M the messages after seq N, oldest first;
 * POST .../translations {"seqs": [...]} the translations known for those seqs. Another bearer
 * token than the file's answers 401, an unknown conversation or path 404.
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    public final JSONObject data;
    public final HttpServer server;

    public ApiServer(String json) throws IOException, JSONException {
        this.data = new JSONObject(json);
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/api/v1/conversations/", this::handle);
        this.server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            String[] parts = exchange.getRequestURI().getPath().substring("/api/v1/conversations/".length()).split("/");
            JSONObject conversation = this.data.getJSONObject("conversations").optJSONObject(parts[0]);
            if (!("Bearer " + this.data.getString("token")).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
            } else if (conversation == null || parts.length > 2) {
                status = 404;
            } else if (parts.length == 1) {
                JSONObject shown = new JSONObject(conversation.toString());
                shown.remove("messages");
                shown.remove("translations");
                reply.put("conversation", shown);
            } else if (parts[1].equals("messages")) {
                Map<String, String> query = query(exchange.getRequestURI());
                long after = Long.parseLong(query.getOrDefault("after_seq", "0"));
                int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
                JSONArray all = conversation.optJSONArray("messages");
                JSONArray messages = new JSONArray();
                for (int i = 0; all != null && i < all.length() && messages.length() < limit; i++) {
                    if (all.getJSONObject(i).getLong("seq") > after) {
                        messages.put(all.getJSONObject(i));
                    }
                }
                reply.put("messages", messages);
            } else if (parts[1].equals("translations") && exchange.getRequestMethod().equals("POST")) {
                JSONArray seqs = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("seqs");
                JSONObject known = conversation.optJSONObject("translations");
                JSONArray translations = new JSONArray();
                for (int i = 0; i < seqs.length(); i++) {
                    String text = known == null ? null : known.optString(String.valueOf(seqs.getLong(i)), null);
                    if (text != null) {
                        translations.put(new JSONObject().put("seq", seqs.getLong(i)).put("text", text));
                    }
                }
                reply.put("translations", translations);
            } else {
                status = 404;
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
        }
        byte[] body = (status == 200 ? reply.toString() : "{}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> values = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(pair.substring(0, equals), pair.substring(equals + 1));
                }
            }
        }
        return values;
    }
}
