// Stand-in for the app's backend, which cannot be had here: the saved-rings side of the API (A =
// /api/). Each user's saved rings in their order (rings/add, remove, reorder), a circle's ring list,
// each saved ring's social side (comments, likes, try-on pictures: the app uploads them as the
// multipart part "picture" of POST circles/me/rings/<sku>/user_pictures.xml and /user_pictures/<id>.jpg
// serves them), the ring attributes of a circle's XML, and the invitation link's page
// /static/joinCircle, which hands the token to the app as the circleToken of its
// bravafenengagement://joinCircle link. Circles owns the circles and hands their rings paths here. A
// circle's id is its owner's user id; only its owner and the members who joined it may read it.
// Everything is kept in memory.
package backend;

import static backend.Accounts.PROLOG;
import static backend.Accounts.attr;
import static backend.Accounts.json;
import static backend.Accounts.text;

import backend.Accounts.Account;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SavedRings implements Backend.Route {
    /** The path prefixes this handler answers. */
    static final String[] PATHS = {"/api/rings/", "/static/joinCircle", "/user_pictures/"};
    /** The app's link that opens SavedRingsActivity (see the manifest's intent filter). */
    static final String APP_LINK = "bravafenengagement://joinCircle?circleToken=";
    /** circles/{me|id}/rings.xml and circles/{id}/rings/{sku}/{social,comments,like,user_pictures[/{id}]}.xml */
    private static final Pattern CIRCLE_PATH = Pattern.compile(
            "circles/(me|\\d+)/rings(?:/([^/]+)/(social|comments|like|user_pictures)(?:/(\\d+))?)?\\.xml");

    /** A try-on picture of a saved ring; jpeg is null for one added by URL. */
    public static final class Picture {
        private final int id;
        private final Account user;
        private final String img;
        private final byte[] jpeg;
        private final String createdAt;

        private Picture(int id, Account user, String img, byte[] jpeg) {
            this.id = id;
            this.user = user;
            this.img = img;
            this.jpeg = jpeg;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.createdAt = format.format(new Date());
        }

        public int id() {
            return id;
        }

        public byte[] jpeg() {
            return jpeg.clone();
        }
    }

    /** The comments (author, text), likes and pictures of one ring in one circle. */
    private static final class Social {
        final List<String[]> comments = new ArrayList<>();
        final Set<Account> likes = new LinkedHashSet<>();
        final List<Picture> pictures = new ArrayList<>();
    }

    private final Backend backend;
    /** Each user's saved SKUs, in the user's order. */
    private final Map<Account, List<String>> saved = new HashMap<>();
    /** Social data by circle owner, then SKU. */
    private final Map<Account, Map<String, Social>> social = new HashMap<>();
    private int lastPicture;

    SavedRings(Backend backend) {
        this.backend = backend;
    }

    /** The user's saved SKUs, in order. */
    public synchronized List<String> skus(Account user) {
        return new ArrayList<>(list(user));
    }

    /** Saves each SKU the catalogue knows and the user has not saved yet, at the end of the list. */
    public synchronized void save(Account user, String... skus) {
        List<String> list = list(user);
        for (String sku : skus) {
            if (backend.catalogue().sku(sku) != null && !list.contains(sku)) list.add(sku);
        }
    }

    /** Adds a try-on picture of the ring sku to user's own circle; img is its absolute URL. */
    public synchronized Picture addPicture(Account user, String sku, String img) {
        Picture p = new Picture(++lastPicture, user, img, null);
        social(user, sku).pictures.add(p);
        return p;
    }

    /** The try-on pictures of owner's ring sku, oldest first. */
    public synchronized List<Picture> pictures(Account owner, String sku) {
        return new ArrayList<>(social(owner, sku).pictures);
    }

    /** The texts of the comments on owner's ring sku, oldest first. */
    public synchronized List<String> comments(Account owner, String sku) {
        List<String> out = new ArrayList<>();
        for (String[] c : social(owner, sku).comments) out.add(c[1]);
        return out;
    }

    /** The number of likes of owner's ring sku. */
    public synchronized int likes(Account owner, String sku) {
        return social(owner, sku).likes.size();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/static/joinCircle")) {
            joinPage(ex);
            return;
        }
        if (path.startsWith("/user_pictures/")) {
            Http.jpeg(ex, jpeg(path.substring("/user_pictures/".length())));
            return;
        }
        path = path.substring("/api/".length());
        String method = ex.getRequestMethod();
        byte[] bytes = Http.bytes(ex);
        String body = new String(bytes, StandardCharsets.UTF_8);
        Matcher m = CIRCLE_PATH.matcher(path);
        boolean circlePath = m.matches();
        if (!circlePath && !path.equals("rings/add.xml") && !path.equals("rings/reorder.xml")
                && !(path.startsWith("rings/remove/") && path.endsWith(".xml"))) {
            Http.notFound(ex);
            return;
        }
        Account me = backend.accounts().userOf(ex);
        if (me == null) {
            Accounts.loginRequired(ex);
            return;
        }
        // Asked before taking this lock: Circles calls attributes() while it holds its own.
        Account owner = circlePath ? readable(me, m.group(1)) : null;
        synchronized (this) {
            if (circlePath) {
                circle(ex, method, me, owner, m, body, bytes);
            } else if (method.equals("POST") && path.equals("rings/add.xml")) {
                add(me, Http.query(ex, "skus"));
                Http.xml(ex, rings(me, me));
            } else if (method.equals("PUT") && path.equals("rings/reorder.xml")) {
                reorder(me, json(body).get("skus"));
                Http.xml(ex, rings(me, me));
            } else if (method.equals("POST") && path.startsWith("rings/remove/")) {
                list(me).remove(path.substring("rings/remove/".length(), path.length() - ".xml".length()));
                Http.xml(ex, rings(me, me));
            } else {
                Http.text(ex, 405, "Method not allowed\n");
            }
        }
    }

    /** The requests under circles/{me|id}/rings. */
    private void circle(HttpExchange ex, String method, Account me, Account owner, Matcher m, String body, byte[] bytes)
            throws IOException {
        String sku = m.group(2);
        if (owner == me && method.equals("POST") && "user_pictures".equals(m.group(3)) && m.group(4) == null
                && backend.catalogue().sku(sku) != null) {
            // A try-on photo may be sent before its ring is saved.
            byte[] jpeg = Http.part(ex, bytes, "picture");
            if (jpeg == null) {
                Http.xml(ex, PROLOG + "<tiffanys><error>No picture was sent</error></tiffanys>");
                return;
            }
            int id = ++lastPicture;
            Picture p = new Picture(id, me, backend.baseUrl() + "/user_pictures/" + id + ".jpg", jpeg);
            social(me, sku).pictures.add(p);
            Http.xml(ex, PROLOG + "<tiffanys>" + picture(p, sku) + "</tiffanys>");
        } else if (owner == null || (sku != null && !list(owner).contains(sku))) {
            Http.notFound(ex);
        } else if (sku == null && method.equals("GET")) {
            Http.xml(ex, rings(owner, me));
        } else if (sku == null) {
            Http.text(ex, 405, "Method not allowed\n");
        } else if (method.equals("GET") && m.group(3).equals("social")) {
            Http.xml(ex, PROLOG + "<tiffanys>" + ring(owner, sku, me, true) + "</tiffanys>");
        } else if (method.equals("POST") && m.group(3).equals("comments")) {
            String text = text(json(body).get("comment")).trim();
            if (text.isEmpty()) {
                Http.xml(ex, PROLOG + "<tiffanys><error>A comment needs some text</error></tiffanys>");
                return;
            }
            social(owner, sku).comments.add(new String[] {me.name(), text});
            Http.xml(ex, PROLOG + "<tiffanys><comment by=\"" + attr(me.name()) + "\">" + attr(text) + "</comment></tiffanys>");
        } else if (method.equals("POST") && m.group(3).equals("like")) {
            social(owner, sku).likes.add(me);
            Http.xml(ex, PROLOG + "<tiffanys><message>liked</message></tiffanys>");
        } else if (method.equals("GET") && m.group(3).equals("user_pictures") && m.group(4) == null) {
            StringBuilder b = new StringBuilder(PROLOG).append("<tiffanys>");
            for (Picture p : social(owner, sku).pictures) b.append(picture(p, sku));
            Http.xml(ex, b.append("</tiffanys>").toString());
        } else if (method.equals("DELETE") && m.group(4) != null) {
            List<Picture> pictures = social(owner, sku).pictures;
            for (Picture p : pictures) {
                if (p.id == Integer.parseInt(m.group(4)) && p.user == me) {
                    pictures.remove(p);
                    Http.xml(ex, PROLOG + "<tiffanys/>");
                    return;
                }
            }
            Http.notFound(ex);
        } else {
            Http.text(ex, 405, "Method not allowed\n");
        }
    }

    /** The owner of circle me or id when me may read it (its owner or a member who joined), else null. */
    private Account readable(Account me, String id) {
        if (id.equals("me") || me.id() == Integer.parseInt(id)) return me;
        Circles.Circle c = backend.circles().find(Integer.parseInt(id));
        return c != null && c.hasMember(me) ? c.owner() : null;
    }

    /** Saves the SKUs of the comma-separated skus query. */
    private void add(Account me, String skus) {
        if (skus != null) {
            save(me, skus.split(","));
        }
    }

    /** Puts the given saved SKUs first, in their order; the others keep theirs after them. */
    private void reorder(Account me, Object skus) {
        if (!(skus instanceof List)) return;
        List<String> list = list(me);
        List<String> order = new ArrayList<>();
        for (Object sku : (List<?>) skus) {
            if (list.contains(text(sku)) && !order.contains(text(sku))) order.add(text(sku));
        }
        list.removeAll(order);
        list.addAll(0, order);
    }

    /** The attributes a circle's XML shows of its owner's saved rings: counts and the first ring. */
    synchronized String attributes(Account owner) {
        List<String> list = list(owner);
        int comments = 0;
        for (String sku : list) comments += social(owner, sku).comments.size();
        StringBuilder b = new StringBuilder("\" saved_ring_count=\"").append(list.size())
                .append("\" comment_count=\"").append(comments);
        if (!list.isEmpty()) {
            String sku = list.get(0);
            b.append("\" display_ring_sku=\"").append(attr(sku)).append("\" display_ring_grp=\"")
                    .append(attr(backend.catalogue().groupOf(sku))).append("\" display_ring_img=\"")
                    .append(attr(image(sku)));
        }
        return b.toString();
    }

    /** The owner's saved rings, as me sees them. */
    private String rings(Account owner, Account me) {
        StringBuilder b = new StringBuilder(PROLOG).append("<tiffanys><rings>");
        for (String sku : list(owner)) b.append(ring(owner, sku, me, false));
        return b.append("</rings></tiffanys>").toString();
    }

    /** One saved ring from the catalogue; with social, also its comments and likes. */
    private String ring(Account owner, String sku, Account me, boolean withSocial) {
        Catalogue c = backend.catalogue();
        String group = c.groupOf(sku);
        Social s = social(owner, sku);
        StringBuilder b = new StringBuilder("<ring sku=\"").append(attr(sku))
                .append("\" grp=\"").append(attr(group))
                .append("\" type=\"").append(c.typeOf(group))
                .append("\" img=\"").append(attr(image(sku)))
                .append("\" carat_wt=\"").append(attr(text(c.sku(sku).get("caratWeight"))))
                .append("\" likes=\"").append(s.likes.size())
                .append("\" comments=\"").append(s.comments.size())
                .append("\" picture_count=\"").append(s.pictures.size()).append("\">")
                .append("<name>").append(attr(text(c.group(group).get("name")))).append("</name>")
                .append("<description>").append(attr(text(c.group(group).get("description")))).append("</description>");
        if (withSocial) {
            for (String[] comment : s.comments) {
                // The app URL-decodes the text of the comments it reads here.
                b.append("<comment by=\"").append(attr(comment[0])).append("\">")
                        .append(URLEncoder.encode(comment[1], StandardCharsets.UTF_8)).append("</comment>");
            }
            for (Account liker : s.likes) {
                b.append("<like is_user=\"").append(liker == me).append("\"/>");
            }
        }
        return b.append("</ring>").toString();
    }

    /** One try-on picture as FetchTryItOnRingPicturesRequest reads it. */
    private String picture(Picture p, String sku) {
        return "<picture id=\"" + p.id + "\" user_id=\"" + p.user.id() + "\" img=\"" + attr(p.img) + "\" grp_sku=\""
                + attr(text(backend.catalogue().groupOf(sku))) + "\" created_at=\"" + p.createdAt + "\"/>";
    }

    /** The bytes of the uploaded picture named "<id>.jpg", or null. */
    private synchronized byte[] jpeg(String name) {
        for (Map<String, Social> rings : social.values()) {
            for (Social s : rings.values()) {
                for (Picture p : s.pictures) {
                    if (p.jpeg != null && name.equals(p.id + ".jpg")) return p.jpeg;
                }
            }
        }
        return null;
    }

    private String image(String sku) {
        return text(backend.catalogue().sku(sku).get("image"));
    }

    /** The invitation link the app sends: opens the app with the token as its circleToken. */
    private void joinPage(HttpExchange ex) throws IOException {
        String token = Http.query(ex, "token");
        if (token == null || token.isEmpty()) {
            Http.notFound(ex);
            return;
        }
        String link = APP_LINK + URLEncoder.encode(token, StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Location", link);
        Http.send(ex, 302, "text/html; charset=utf-8", "<html><body><a href=\"" + attr(link)
                + "\">Open the invitation in the app</a></body></html>\n");
    }

    private List<String> list(Account user) {
        return saved.computeIfAbsent(user, k -> new ArrayList<>());
    }

    private Social social(Account owner, String sku) {
        return social.computeIfAbsent(owner, k -> new HashMap<>()).computeIfAbsent(sku, k -> new Social());
    }
}
