// Stand-in for the app's backend, which cannot be had here: small helpers to read requests and
// send replies. Every reply has a body; dynamic ones carry Cache-Control: no-store.
package backend;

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

public final class Http {
    public static final String JSON = "application/json; charset=utf-8";
    public static final String XML = "text/xml; charset=utf-8";
    public static final String TEXT = "text/plain; charset=utf-8";
    public static final String PNG = "image/png";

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
