// Part of the stand-in web service (see Server): one call's parameters, from the path's /key/value
// pairs, the query, and the form or multipart body (a later value of a key wins, as in PHP); the
// files of a multipart body are saved in the media folder.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Request {
    public final Integer wsId;
    public final Map<String, String> params = new HashMap<>();
    /** name of the multipart field → saved file name in the media folder */
    public final Map<String, String> files = new HashMap<>();

    Request(HttpExchange exchange, File media) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Integer ws = null;
        int at = path.indexOf("/ws_id/");
        if (at >= 0) {
            String[] parts = path.substring(at + 7).split("/", -1);
            try {
                ws = Integer.valueOf(parts[0]);
            } catch (NumberFormatException e) {
                ws = null;
            }
            for (int i = 1; i + 1 < parts.length; i += 2) {
                if (!parts[i].isEmpty()) params.put(percent(parts[i]), percent(parts[i + 1]));
            }
        }
        wsId = ws;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) form(query);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), media);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8));
        }
    }

    public String get(String key) {
        return params.get(key);
    }

    public String get(String key, String fallback) {
        String value = params.get(key);
        return value == null ? fallback : value;
    }

    /** A parameter the app sent in its URL-safe Base64 (',' for '/', '.' for '+'), decoded. */
    public String decoded(String key) {
        String value = params.get(key);
        return value == null ? null : decode(value);
    }

    public static String decode(String value) {
        String clean = value.replaceAll("\\s", "").replace(',', '/').replace('.', '+').replace("=", "");
        while (clean.length() % 4 != 0) clean += "=";
        try {
            return new String(Base64.getDecoder().decode(clean), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /** The app's URL-safe Base64 of a text, as it decodes tock and message contents. */
    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)).replace('/', ',').replace('+', '.');
    }

    private void form(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
    }

    private static String percent(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length()) {
                out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void multipart(byte[] body, String boundary, File media) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
                    String saved = UUID.randomUUID().toString().replace("-", "") + extension;
                    Files.write(new File(media, saved).toPath(), content);
                    files.put(name, saved);
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) at = headers.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
