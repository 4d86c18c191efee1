// Stand-in for the app's backend, which cannot be had here: the try-it-on photo upload (A = /api/):
// POST circles/me/rings/<sku>/user_pictures.xml with a multipart part "picture". The photos are
// kept in memory per user and ring; the reply names the stored picture.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TryOnPhotos implements Backend.Route {
    /** The path prefix this handler answers. */
    static final String PATH = "/api/circles/me/rings/";
    private static final Pattern UPLOAD = Pattern.compile("([^/]+)/user_pictures\\.xml");
    private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'");

    /** One uploaded photo. */
    public static final class Photo {
        private final int id;
        private final byte[] jpeg;
        private final String createdAt;

        private Photo(int id, byte[] jpeg, String createdAt) {
            this.id = id;
            this.jpeg = jpeg;
            this.createdAt = createdAt;
        }

        public int id() {
            return id;
        }

        public byte[] jpeg() {
            return jpeg.clone();
        }

        public String createdAt() {
            return createdAt;
        }
    }

    private final Accounts accounts;
    private final Catalogue catalogue;
    /** Photos by user id, then by ring SKU, oldest first. */
    private final Map<Integer, Map<String, List<Photo>>> photos = new HashMap<>();
    private int lastId;

    TryOnPhotos(Accounts accounts, Catalogue catalogue) {
        this.accounts = accounts;
        this.catalogue = catalogue;
    }

    /** The photos the user uploaded for the ring, oldest first. */
    public synchronized List<Photo> of(Accounts.Account user, String sku) {
        return new ArrayList<>(photos.getOrDefault(user.id(), new HashMap<>()).getOrDefault(sku, new ArrayList<>()));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Matcher m = UPLOAD.matcher(ex.getRequestURI().getPath().substring(PATH.length()));
        if (!m.matches() || catalogue.groupOf(m.group(1)) == null) {
            Http.notFound(ex);
        } else if (!ex.getRequestMethod().equals("POST")) {
            Http.text(ex, 405, "Method not allowed\n");
        } else {
            Accounts.Account user = accounts.userOf(ex);
            byte[] picture = part(ex, "picture");
            if (user == null) {
                Accounts.loginRequired(ex);
            } else if (picture == null) {
                Http.xml(ex, "<tiffanys><error>No picture was sent</error></tiffanys>");
            } else {
                Photo photo = add(user, m.group(1), picture);
                Http.xml(ex, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tiffanys><picture id=\"" + photo.id
                        + "\" user_id=\"" + user.id() + "\" grp_sku=\"" + catalogue.groupOf(m.group(1)) + "\" created_at=\""
                        + photo.createdAt + "\"/></tiffanys>");
            }
        }
    }

    private synchronized Photo add(Accounts.Account user, String sku, byte[] jpeg) {
        Photo photo = new Photo(++lastId, jpeg, ZonedDateTime.now(ZoneOffset.UTC).format(CREATED));
        photos.computeIfAbsent(user.id(), u -> new HashMap<>()).computeIfAbsent(sku, s -> new ArrayList<>()).add(photo);
        return photo;
    }

    /** The content of the multipart body's part with this name, or null. */
    private static byte[] part(HttpExchange ex, String name) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            body = b.toByteArray();
        }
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
}
