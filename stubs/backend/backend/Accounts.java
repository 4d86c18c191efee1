// Stand-in for the app's backend, which cannot be had here: the account side of the API (A =
// /api/): login, account creation, Facebook connect, lost password, devices, logout, and the
// user document with its name, password, picture and notification preferences. Accounts, sign-in
// tokens, registered devices and pictures are kept in memory; a picture is served under /avatars/.
// userOf() tells other handlers whose x-auth_token a request carries.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Accounts implements Backend.Route {
    /** The path prefixes this handler answers. */
    static final String[] PATHS = {"/api/login.xml", "/api/logout.xml", "/api/account/", "/api/facebook/", "/api/user"};
    /** The notification keys the app sends; a new account has them all on. */
    static final List<String> NOTIFICATION_KEYS = Collections.unmodifiableList(Arrays.asList(
            "new_comment", "ring_liked", "friend_joined", "photo_added", "ring_picked", "user_engaged"));
    static final String PROLOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /** One account. A Facebook account has no password. */
    public static final class Account {
        private final int id;
        private final String email;
        private final boolean facebook;
        private String password;
        private String name;
        private String partnerName;
        /** The picture's URL ("" until one is uploaded), its bytes and how many were uploaded. */
        private String avatar = "";
        private byte[] avatarImage;
        private int avatarCount;
        private final Map<String, Boolean> notifications = new LinkedHashMap<>();
        /** Registered devices by udid, each with its device_type and push_token. */
        private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();

        private Account(int id, String name, String email, String password, boolean facebook) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.password = password;
            this.facebook = facebook;
            for (String key : NOTIFICATION_KEYS) notifications.put(key, true);
        }

        public int id() {
            return id;
        }

        public synchronized String name() {
            return name;
        }

        public synchronized String partnerName() {
            return partnerName;
        }

        /** The name the user's circle is for, shown as the partner name. */
        public synchronized void setPartnerName(String partnerName) {
            this.partnerName = partnerName;
        }

        public synchronized String avatar() {
            return avatar;
        }

        public synchronized byte[] avatarImage() {
            return avatarImage;
        }

        public synchronized boolean passwordIs(String password) {
            return password.equals(this.password);
        }

        public synchronized boolean notification(String key) {
            return Boolean.TRUE.equals(notifications.get(key));
        }

        /** The push token of each registered device, by udid. */
        public synchronized Map<String, String> pushTokens() {
            Map<String, String> out = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, Object>> e : devices.entrySet()) {
                out.put(e.getKey(), String.valueOf(e.getValue().get("push_token")));
            }
            return out;
        }
    }

    private final Map<String, Account> byEmail = new LinkedHashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> byFacebookToken = new HashMap<>();
    private int lastId;
    private final Backend backend;

    Accounts(Backend backend) {
        this.backend = backend;
    }

    /** Creates an account, or returns null when the email is taken. */
    public synchronized Account add(String name, String email, String password) {
        if (find(email) != null) return null;
        Account a = new Account(++lastId, name, email, password, false);
        byEmail.put(email.trim().toLowerCase(), a);
        return a;
    }

    /** The account with this email, or null. */
    public synchronized Account find(String email) {
        return byEmail.get(email.trim().toLowerCase());
    }

    /** The account signed in with the request's x-auth_token, or null. */
    public synchronized Account userOf(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("x-auth_token");
        return token == null ? null : byToken.get(token);
    }

    /** The reply every parser that checks for it reads as "sign in again". */
    public static void loginRequired(HttpExchange ex) throws IOException {
        Http.xml(ex, PROLOG + "<tiffanys><login/></tiffanys>");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        String method = ex.getRequestMethod();
        byte[] raw = Http.bytes(ex);
        String body = new String(raw, StandardCharsets.UTF_8);
        if (method.equals("POST") && path.equals("login.xml")) {
            Http.xml(ex, login(json(body)));
        } else if (method.equals("POST") && path.equals("account/create.xml")) {
            Http.xml(ex, create(json(body)));
        } else if (method.equals("POST") && path.equals("facebook/connect.xml")) {
            Http.xml(ex, facebook(json(body)));
        } else if (method.equals("POST") && path.equals("account/lost_password.xml")) {
            Http.xml(ex, lostPassword(json(body)));
        } else if (!path.equals("account/device.xml") && !path.equals("logout.xml")
                && !path.equals("user.xml") && !path.equals("user/notifications.xml")) {
            Http.notFound(ex);
        } else {
            Account a = userOf(ex);
            if (a == null) {
                loginRequired(ex);
            } else if (method.equals("POST") && path.equals("account/device.xml")) {
                Http.xml(ex, device(a, json(body)));
            } else if (method.equals("GET") && path.equals("logout.xml")) {
                Http.xml(ex, logout(a, ex));
            } else if (method.equals("GET") && path.equals("user.xml")) {
                Http.xml(ex, user(a, ex));
            } else if (method.equals("PUT") && path.equals("user.xml")
                    && String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/")) {
                Http.xml(ex, updateAvatar(a, raw, ex));
            } else if (method.equals("PUT") && path.equals("user.xml")) {
                Http.xml(ex, updateUser(a, json(body), ex));
            } else if (method.equals("POST") && path.equals("user/notifications.xml")) {
                Http.xml(ex, notification(a, json(body), ex));
            } else {
                Http.text(ex, 405, "Method not allowed\n");
            }
        }
    }

    private synchronized String login(Map<String, Object> body) {
        Map<String, Object> user = map(body.get("user"));
        Account a = find(text(user.get("email")));
        if (a == null || a.password == null || !a.password.equals(text(user.get("password")))) {
            return messageError("Invalid email or password");
        }
        return token(a);
    }

    private synchronized String create(Map<String, Object> body) {
        Map<String, Object> user = map(body.get("user"));
        String email = text(user.get("email")).trim();
        String password = text(user.get("password"));
        if (email.isEmpty() || password.isEmpty()) return messageError("Email and password are required");
        Account a = add(text(user.get("name")).trim(), email, password);
        return a == null ? messageError("Email has already been taken") : token(a);
    }

    /**
     * Facebook is not reachable here, so the access token itself names the Facebook user: the
     * first connect with a token creates that user's account and later ones sign it in again.
     */
    private synchronized String facebook(Map<String, Object> body) {
        String fbToken = text(body.get("fb_access_token"));
        if (fbToken.isEmpty() || fbToken.equals("null")) return messageError("Facebook sign-in failed");
        Account a = byFacebookToken.get(fbToken);
        if (a == null) {
            int id = ++lastId;
            a = new Account(id, "Facebook user " + id, "facebook" + id + "@facebook.invalid", null, true);
            byEmail.put(a.email, a);
            byFacebookToken.put(fbToken, a);
        }
        return token(a);
    }

    private synchronized String lostPassword(Map<String, Object> body) {
        Account a = find(text(map(body.get("user")).get("email")));
        if (a == null || a.facebook) return error("No such email");
        return PROLOG + "<tiffanys><message>sent</message></tiffanys>";
    }

    private String device(Account a, Map<String, Object> body) {
        Map<String, Object> device = map(body.get("device"));
        synchronized (a) {
            a.devices.put(text(device.get("udid")), device);
        }
        return PROLOG + "<tiffanys><message>ok</message></tiffanys>";
    }

    /** Ends this token's session and forgets the device it was signed in on. */
    private String logout(Account a, HttpExchange ex) {
        synchronized (this) {
            byToken.remove(ex.getRequestHeaders().getFirst("x-auth_token"));
        }
        synchronized (a) {
            a.devices.remove(ex.getRequestHeaders().getFirst("x-udid"));
        }
        return PROLOG + "<tiffanys><message>signed out</message></tiffanys>";
    }

    /** A new password, with the current one as "password"; or a new name. */
    private String updateUser(Account a, Map<String, Object> body, HttpExchange ex) {
        Map<String, Object> user = map(body.get("user"));
        synchronized (a) {
            if (body.containsKey("password")) {
                if (a.password == null || !a.password.equals(text(body.get("password")))) {
                    return error("Your current password is incorrect");
                }
                String next = text(user.get("password"));
                if (next.trim().length() < 8) return error("The new password must have at least 8 characters");
                a.password = next;
                return PROLOG + "<tiffanys><message>updated</message></tiffanys>";
            }
            if (!user.containsKey("name")) return error("Nothing to update");
            a.name = text(user.get("name"));
        }
        return user(a, ex);
    }

    /** The user[avatar] file of a multipart body becomes the account's picture. */
    private String updateAvatar(Account a, byte[] body, HttpExchange ex) {
        byte[] image = Http.part(ex, body, "user[avatar]");
        if (image == null) return error("No picture was sent");
        synchronized (a) {
            a.avatarImage = image;
            a.avatar = backend.baseUrl() + "/avatars/" + a.id + "/" + ++a.avatarCount + ".jpg";
        }
        return user(a, ex);
    }

    /** GET /avatars/<id>/<n>.jpg: the account's current picture. */
    void servePicture(HttpExchange ex) throws IOException {
        String url = backend.baseUrl() + ex.getRequestURI().getPath();
        byte[] image = null;
        for (Account a : accounts()) {
            synchronized (a) {
                if (a.avatar.equals(url)) image = a.avatarImage;
            }
        }
        Http.jpeg(ex, image);
    }

    private synchronized List<Account> accounts() {
        return new ArrayList<>(byEmail.values());
    }

    private String notification(Account a, Map<String, Object> body, HttpExchange ex) {
        Map<String, Object> preference = map(body.get("preference"));
        synchronized (a) {
            a.notifications.put(text(preference.get("key")), Boolean.TRUE.equals(preference.get("value")));
        }
        return user(a, ex);
    }

    /** The requested_user document, with the preferences under the requesting device. */
    private String user(Account a, HttpExchange ex) {
        String udid = ex.getRequestHeaders().getFirst("x-udid");
        StringBuilder b = new StringBuilder(PROLOG).append("<tiffanys><requested_user>");
        synchronized (a) {
            b.append("<user id=\"").append(a.id).append("\" name=\"").append(attr(a.name))
                    .append("\" email=\"").append(attr(a.email)).append("\" avatar=\"").append(attr(a.avatar))
                    .append("\" facebook=\"").append(a.facebook).append("\">");
            if (a.partnerName != null) b.append("<circle for=\"").append(attr(a.partnerName)).append("\"/>");
            Map<String, Object> device = a.devices.containsKey(udid) ? a.devices.get(udid) : Collections.emptyMap();
            b.append("<device udid=\"").append(attr(text(udid))).append("\" device_type=\"")
                    .append(attr(text(device.get("device_type")))).append("\" push_token=\"")
                    .append(attr(text(device.get("push_token")))).append("\">");
            for (Map.Entry<String, Boolean> e : a.notifications.entrySet()) {
                b.append("<notification_preference key=\"").append(attr(e.getKey()))
                        .append("\" value=\"").append(e.getValue()).append("\"/>");
            }
            b.append("</device></user>");
        }
        return b.append("</requested_user></tiffanys>").toString();
    }

    private String token(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, a);
        return PROLOG + "<tiffanys><message><auth_token>" + token + "</auth_token></message></tiffanys>";
    }

    /** The error shape of login, create and Facebook connect. */
    private static String messageError(String text) {
        return PROLOG + "<tiffanys><message><error>" + attr(text) + "</error></message></tiffanys>";
    }

    /** The error shape of lost password and change password. */
    private static String error(String text) {
        return PROLOG + "<tiffanys><error>" + attr(text) + "</error></tiffanys>";
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> json(String body) {
        Object v = Http.GSON.fromJson(body, Object.class);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object v) {
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    static String text(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    static String attr(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
