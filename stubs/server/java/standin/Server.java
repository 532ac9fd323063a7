// Stand-in for the app's web service (/ws/index.php/service/ws/ws_id/<N>/...), which can't be had
// here. One process, started on its own (tests and the README's start command start it): http on
// port 80 and https on port 443 of this machine, for every host the app names (stubs/server/hosts
// points them here). It routes on ws_id only, merges the /key/value pairs of the path with the form
// and multipart fields, keeps what the app sends in memory (Store) and answers from that, in the
// envelope the app's decoder reads. Uploaded files are served back from /media/.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

    /** A ws_id's answer: the ws_response object, or a Refusal. */
    public interface Handler {
        JsonObject handle(Request request) throws Refusal;
    }

    /** A refused call: ws_result ERROR with the message the app shows. */
    public static class Refusal extends Exception {
        final String code;
        /** What the app reads beside the refusal (e.g. data.result 0), or null. */
        JsonObject response;

        public Refusal(String code, String message) {
            super(message);
            this.code = code;
        }

        public Refusal(String message) {
            this("400", message);
        }

        public Refusal(String message, JsonObject response) {
            this("400", message);
            this.response = response;
        }
    }

    /** One list or object of a container call (ws 10, 111, 52, ...), asked for by its flag. */
    public interface Part {
        void add(Request request, JsonObject user, JsonObject container) throws Refusal;
    }

    static final Map<Integer, Handler> handlers = new HashMap<>();
    static final Map<Integer, Map<String, Part>> parts = new HashMap<>();
    /** Handlers of the calls to outside APIs that aren't ws calls, by path prefix. */
    static final Map<String, Handler> paths = new HashMap<>();
    static File media;

    public static void on(int wsId, Handler handler) {
        handlers.put(wsId, handler);
    }

    /**
     * Registers a part of a container call: the call (for a session's user) answers
     * {container: {...}} with what each flag it sets (to anything but "0") adds, in the order of
     * registration.
     */
    public static void part(int wsId, String container, String flag, Part part) {
        parts.computeIfAbsent(wsId, id -> {
            Map<String, Part> flags = new java.util.LinkedHashMap<>();
            on(wsId, request -> {
                JsonObject user = Accounts.me(request);
                JsonObject content = new JsonObject();
                for (Map.Entry<String, Part> each : flags.entrySet()) {
                    String value = request.get(each.getKey());
                    if (value != null && !value.equals("0")) each.getValue().add(request, user, content);
                }
                JsonObject response = new JsonObject();
                response.add(container, content);
                return response;
            });
            return flags;
        }).put(flag, part);
    }

    public static void onPath(String prefix, Handler handler) {
        paths.put(prefix, handler);
    }

    /** The URL that serves an uploaded or stored file back. */
    public static String mediaUrl(String name) {
        return "http://media.example/media/" + name;
    }

    public static void main(String[] args) throws Exception {
        // Ion keeps an idle connection for five minutes and sends on it again; a server that closes
        // it sooner (30 s by default) can close it just as a request comes, and that request is lost
        System.setProperty("sun.net.httpserver.idleInterval", "600");
        media = new File(System.getProperty("standin.media", System.getProperty("java.io.tmpdir") + "/standin-media"));
        media.mkdirs();
        Accounts.register();
        Feed.register();
        Social.register();
        Near.register();
        Discover.register();
        Settings.register();
        Tocks.register();
        Prizes.register();
        Flights.register();
        Companies.register();
        Chat.register();
        Tracking.register();
        Activities.register();
        Profiles.register();

        HttpServer http = HttpServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), Integer.getInteger("standin.http", 80)), 50);
        http.createContext("/", Server::exchange);
        // each exchange on its own thread, as the app's connections come at once (the store is locked per call)
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        String keystore = System.getProperty("standin.keystore");
        if (keystore != null) {
            char[] password = System.getProperty("standin.keystore.password", "changeit").toCharArray();
            KeyStore keys = KeyStore.getInstance("JKS");
            try (FileInputStream in = new FileInputStream(keystore)) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(factory.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), Integer.getInteger("standin.https", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", Server::exchange);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
        System.out.println("stand-in web service ready");
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/ws/images/city/")) {
                synchronized (Store.class) {
                    path = "/media/" + Flights.cityImage(path.substring(16));
                }
            }
            if (path.startsWith("/media/")) {
                File file = new File(media, path.substring(7).replace("/", ""));
                if (!file.isFile()) {
                    send(exchange, 404, "text/plain", "not found".getBytes());
                } else {
                    String type = Files.probeContentType(file.toPath());
                    send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
                }
                return;
            }
            if (path.startsWith("/standin/")) {
                // the service's own data that no app call makes (companies, places, prizes, flights...),
                // added by the tests: POST /standin/<table>?id=<id key> with the row as JSON
                JsonObject row = com.google.gson.JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                String query = exchange.getRequestURI().getQuery();
                synchronized (Store.class) {
                    Store.insert(path.substring(9), query.substring(query.indexOf('=') + 1), row);
                }
                send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(row).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = new Request(exchange, media);
            JsonObject answer;
            synchronized (Store.class) {
                answer = answer(path, request);
            }
            send(exchange, 200, "application/json; charset=utf-8", new com.google.gson.GsonBuilder().serializeNulls().create().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject answer(String path, Request request) {
        for (Map.Entry<String, Handler> outside : paths.entrySet()) {
            if (path.startsWith(outside.getKey())) {
                try {
                    return outside.getValue().handle(request);
                } catch (Refusal refusal) {
                    JsonObject error = new JsonObject();
                    error.addProperty("error", refusal.getMessage());
                    return error;
                }
            }
        }
        JsonObject envelope = new JsonObject();
        Handler handler = request.wsId == null ? null : handlers.get(request.wsId);
        try {
            if (handler == null) throw new Refusal("404", "Servicio desconocido");
            JsonObject response = handler.handle(request);
            envelope.addProperty("ws_result", "OK");
            envelope.addProperty("ws_code_status", "200");
            envelope.addProperty("ws_result_message", "");
            envelope.add("ws_response", response == null ? new JsonObject() : response);
        } catch (Refusal refusal) {
            envelope.addProperty("ws_result", "ERROR");
            envelope.addProperty("ws_code_status", refusal.code);
            envelope.addProperty("ws_result_message", refusal.getMessage());
            envelope.add("ws_response", refusal.response == null ? new JsonObject() : refusal.response);
        }
        return envelope;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
