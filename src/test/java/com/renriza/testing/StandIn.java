package com.renriza.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in web service (stubs/server) as its own process, once for the test run, and
 * lets tests prepare data through it as another device would, and wait for the app's answers.
 */
public final class StandIn {
    private static Process server;
    /** The loopback address the service listens on; the hosts file points the app's hosts there. */
    static final String ADDRESS = System.getProperty("standin.address", "127.0.0.1");

    private StandIn() {
    }

    public static synchronized void start() throws Exception {
        if (listening()) return;
        String target = new File("target").getAbsolutePath();
        server = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "-Dstandin.keystore=" + target + "/standin.jks",
                "-Dstandin.address=" + ADDRESS,
                "-Dstandin.media=" + target + "/standin-media",
                "standin.Server").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("ready")) {
            System.out.println("stand-in: " + line);
        }
        Thread drain = new Thread(() -> {
            try {
                String more;
                while ((more = out.readLine()) != null) System.out.println("stand-in: " + more);
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    private static boolean listening() {
        try (Socket socket = new Socket(ADDRESS, 80)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the main looper until the condition holds (the app's network answers come there), for
     * longer than Ion's 30 s timeout, so that a lost answer's error and the app's retry can come.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 45000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** A ws call as another client makes it: form fields in pairs, answered in the envelope. */
    public static JsonObject call(int wsId, String... fields) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + ADDRESS + "/ws/index.php/service/ws/ws_id/" + wsId).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** A row of service data from its field names and values, in pairs. */
    public static JsonObject row(String... pairs) {
        JsonObject row = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) row.addProperty(pairs[i], pairs[i + 1]);
        return row;
    }

    /**
     * Adds a row of the service's own data (a company, a place, a prize, a flight...) to one of
     * its tables; the row comes back with its new id under idKey.
     */
    public static JsonObject add(String table, String idKey, JsonObject row) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + ADDRESS + "/standin/" + table + "?id=" + idKey).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(row.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The app's URL-safe Base64 of a text (',' for '/', '.' for '+'). */
    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)).replace('/', ',').replace('+', '.');
    }

    public static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A user signed up and logged in through the service: {id, token, email, password}. */
    public static String[] newUser(String name) throws Exception {
        String email = UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        call(2, "user_name_full", encode(name), "user_email", email, "user_password", sha256("secreto123"));
        JsonObject data = call(1, "user_email", email, "user_password", sha256("secreto123"))
                .getAsJsonObject("ws_response").getAsJsonObject("data");
        return new String[]{data.getAsJsonObject("user").get("user_id").getAsString(),
                data.getAsJsonObject("session").get("session_token").getAsString(), email, "secreto123"};
    }
}
