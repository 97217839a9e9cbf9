/*
 * Stand-in for the bookmark site, which can't be had here: a small working replacement on this
 * machine that serves only what the app calls (login/signup, login/login, login/logout,
 * media/upload and the stored files), with its own accounts, sessions and files in memory.
 * Not the real site.
 */
package bookmarksite;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BookmarkSite {
    public static final String NAME_TAKEN = "- Name has been taken. Please try another username.";
    private static final String FILES = "/media/files/";

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Accounts by username: password (null for a Google account) and Google e-mail. */
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    /** Usernames by session id. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Stored files by path. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private BookmarkSite() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a site on a free loopback port. */
    public static BookmarkSite start() throws IOException {
        return new BookmarkSite();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/login/signup")) {
                signUp(exchange, json(exchange));
            } else if (path.equals("/login/login")) {
                login(exchange, json(exchange));
            } else if (path.equals("/login/logout")) {
                String id = sessionId(exchange);
                if (id != null) sessions.remove(id);
                answerJson(exchange, 200, verdict("SUCCESS", "Logged out."));
            } else if (path.equals("/media/upload")) {
                upload(exchange);
            } else if (path.startsWith(FILES) && files.containsKey(path)) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + name + "\"");
                answer(exchange, 200, "application/octet-stream", files.get(path));
            } else {
                answerJson(exchange, 404, message("Not found: " + path));
            }
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException | NullPointerException e) {
            answerJson(exchange, 400, message("Malformed request: " + e.getMessage()));
        }
    }

    private void signUp(HttpExchange exchange, JsonObject body) throws IOException {
        String token = text(body, "token");
        String name = text(body, "username");
        String password = null;
        String google = null;
        if (token != null) {
            google = googleEmail(token);
            if (findGoogleAccount(google) != null) {
                answerJson(exchange, 200, verdict("FAILURE", "- This Google account has signed up already. Please log in."));
                return;
            }
            if (name == null) name = google.substring(0, google.indexOf('@'));
        } else {
            password = text(body, "password");
            if (name == null || password == null || text(body, "email") == null) {
                throw new IllegalArgumentException("username, password and email are required");
            }
        }
        if (accounts.putIfAbsent(name, new String[]{password, google}) != null) {
            answerJson(exchange, 200, verdict("FAILURE", NAME_TAKEN));
            return;
        }
        startSession(exchange, name);
    }

    private void login(HttpExchange exchange, JsonObject body) throws IOException {
        String token = text(body, "token");
        String name;
        if (token != null) {
            name = findGoogleAccount(googleEmail(token));
        } else {
            name = text(body, "username");
            String[] account = name == null ? null : accounts.get(name);
            if (account == null || account[0] == null || !account[0].equals(text(body, "password"))) name = null;
        }
        if (name == null) {
            answerJson(exchange, 200, verdict("FAILURE", token != null
                    ? "- No account has signed up with this Google account."
                    : "- Wrong username or password."));
        } else {
            startSession(exchange, name);
        }
    }

    private void startSession(HttpExchange exchange, String name) throws IOException {
        String id = UUID.randomUUID().toString();
        sessions.put(id, name);
        exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/; HttpOnly");
        answerJson(exchange, 200, verdict("SUCCESS", "Welcome, " + name + "."));
    }

    private void upload(HttpExchange exchange) throws IOException {
        String id = sessionId(exchange);
        if (id == null) {
            // Without a session the site shows its login page.
            answer(exchange, 200, "text/html", "<!DOCTYPE html><html><body>Please log in.</body></html>"
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String user = sessions.get(id);
        if (user == null) {
            answerJson(exchange, 403, message("Your session has ended. Please log in again."));
            return;
        }
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> parts = multipart(exchange, fields);
        String reply;
        if (!"upload".equals(fields.get("action")) || !"media".equals(fields.get("controller"))) {
            reply = "Error: Unsupported action";
        } else if (!parts.containsKey("file") || parts.get("file").length == 0) {
            reply = "Error: The file is empty";
        } else {
            reply = FILES + user + "/" + fields.get("file");
            if (files.containsKey(reply) && !"true".equals(fields.get("overwrite"))) {
                reply = "Error: Duplicate";
            } else {
                files.put(reply, parts.get("file"));
            }
        }
        answer(exchange, 200, "text/plain", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Reads a multipart/form-data body: the text of each field, and for a file its name. */
    private Map<String, byte[]> multipart(HttpExchange exchange, Map<String, String> fields) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data") || !type.contains("boundary=")) {
            throw new IllegalArgumentException("a multipart/form-data body is required");
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 keeps every byte as one character, so file contents come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) continue;
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            fields.put(name, fileName != null ? fileName : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        int start = headers.indexOf(" " + name + "=\"");
        if (start < 0) start = headers.indexOf(";" + name + "=\"");
        if (start < 0) return null;
        start += name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    /** The session id of the request's "session" cookie, or null. */
    private static String sessionId(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                if (cookie.trim().startsWith("session=")) return cookie.trim().substring(8);
            }
        }
        return null;
    }

    /** The e-mail that a Google ID token (a JWT) names in its payload. */
    private String googleEmail(String token) {
        String[] pieces = token.split("\\.");
        if (pieces.length != 3) throw new IllegalArgumentException("an ID token has three parts");
        String payload = new String(Base64.getUrlDecoder().decode(pieces[1]), StandardCharsets.UTF_8);
        String email = text(gson.fromJson(payload, JsonObject.class), "email");
        if (email == null || !email.contains("@")) throw new IllegalArgumentException("the ID token names no e-mail");
        return email;
    }

    private String findGoogleAccount(String email) {
        for (Map.Entry<String, String[]> account : accounts.entrySet()) {
            if (email.equals(account.getValue()[1])) return account.getKey();
        }
        return null;
    }

    private JsonObject json(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) throw new IllegalArgumentException("POST is required");
        JsonObject body = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        if (body == null) throw new IllegalArgumentException("a JSON body is required");
        return body;
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static JsonObject message(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        return json;
    }

    private static JsonObject verdict(String verdict, String message) {
        JsonObject json = message(message);
        json.addProperty("verdict", verdict);
        return json;
    }

    private void answerJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        answer(exchange, status, "application/json", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
