// Stand-in for the app's backend, which cannot be had here: small helpers to read requests and
// send replies. Every reply has a body; dynamic ones carry Cache-Control: no-store.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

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
}
