// Stand-in for the app's backend, which cannot be had here: small helpers to read requests and
// send replies. Every reply has a body; dynamic ones carry Cache-Control: no-store.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Http {
    public static final String JSON = "application/json; charset=utf-8";
    public static final String XML = "text/xml; charset=utf-8";
    public static final String TEXT = "text/plain; charset=utf-8";
    public static final String PNG = "image/png";
    /** Reads and writes JSON: objects as maps, arrays as lists, whole numbers as Long. */
    public static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private Http() {
    }

    /** Sends status, type and body; no-store marks a reply computed per request. */
    public static void send(HttpExchange ex, int status, String type, byte[] body, boolean noStore)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (noStore) ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    public static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8), true);
    }

    public static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, JSON, body);
    }

    public static void xml(HttpExchange ex, String body) throws IOException {
        send(ex, 200, XML, body);
    }

    public static void text(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, TEXT, body);
    }

    public static void notFound(HttpExchange ex) throws IOException {
        text(ex, 404, "Not found: " + ex.getRequestURI().getPath() + "\n");
    }

    /** Sends a stored JPEG, or 404 when there is none. */
    public static void jpeg(HttpExchange ex, byte[] jpeg) throws IOException {
        if (jpeg == null) {
            notFound(ex);
        } else {
            send(ex, 200, "image/jpeg", jpeg, false);
        }
    }

    /** The URL-decoded value of name in the request's query string, or null. */
    public static String query(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    /** The content of the part with this name of the request's multipart body, or null. */
    public static byte[] part(HttpExchange ex, byte[] body, String name) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) return null;
        // Latin-1 maps each byte to one char, so the text's offsets are the body's.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        for (int at = text.indexOf(delimiter); at >= 0; at = text.indexOf(delimiter, at + 1)) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + delimiter, at + 1);
            if (headersEnd < 0 || next < headersEnd) break;
            if (text.substring(at, headersEnd).contains("name=\"" + name + "\"")) {
                return text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    public static boolean isGet(HttpExchange ex) {
        String m = ex.getRequestMethod();
        return "GET".equals(m) || "HEAD".equals(m);
    }

    /** The request body as UTF-8 text (empty when there is none). */
    public static String body(HttpExchange ex) throws IOException {
        return new String(bytes(ex), StandardCharsets.UTF_8);
    }

    /** The request body as it came (empty when there is none). */
    public static byte[] bytes(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) b.write(buf, 0, n);
            return b.toByteArray();
        }
    }

    /**
     * The url-encoded form in the request body, decoded in the charset its Content-Type names, else
     * in the given one. A name sent twice keeps its last value.
     */
    public static Map<String, String> form(HttpExchange ex, Charset fallback) throws IOException {
        Charset charset = fallback;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
        if (at >= 0) charset = Charset.forName(type.substring(at + "charset=".length()).split(";")[0].trim());
        Map<String, String> form = new LinkedHashMap<>();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            form.put(URLDecoder.decode(name, charset), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
        }
        return form;
    }
}
