// Stand-in for the app's backend, which cannot be had here: the circle side of the API (A =
// /api/): circles.xml and dashboard.xml (the user's own circle and the circles the user has joined),
// starting a circle, renaming its partner, inviting and removing members, joining by invitation
// token (circles/join.xml), leaving a circle and announcing an engagement. Each user has one
// circle, kept in memory with its members; an invited member holds the invitation token until
// someone joins with it. The circle's "for" is the account's partner name; its saved rings come
// from SavedRings, which also answers the circles/<id|me>/rings paths handed on here.
package backend;

import static backend.Accounts.PROLOG;
import static backend.Accounts.attr;
import static backend.Accounts.json;
import static backend.Accounts.map;
import static backend.Accounts.text;

import backend.Accounts.Account;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Circles implements Backend.Route {
    /** The path prefixes this handler answers. */
    static final String[] PATHS = {"/api/circles.xml", "/api/circles/", "/api/dashboard.xml"};
    /** How many members, invited or joined, a circle may have. */
    public static final int INVITES = 10;
    private static final Pattern MEMBERS = Pattern.compile("circles/(\\d+)/members\\.xml");

    /** One member of a circle: invited (no account yet) or joined. */
    public final class Member {
        private final String token = UUID.randomUUID().toString().replace("-", "");
        private final String name;
        private Account account;

        private Member(String name) {
            this.name = name;
        }

        /** The invitation token; it also names the member when the member is removed or leaves. */
        public String token() {
            return token;
        }

        /** The joined account, or null while the invitation is open. */
        public Account account() {
            synchronized (Circles.this) {
                return account;
            }
        }

        /** The name the owner invited, or the account's own name once joined. */
        public String name() {
            Account a = account();
            return a == null ? name : a.name();
        }
    }

    /** A user's circle; it goes live when the user names the partner it is for. */
    public final class Circle {
        private final Account owner;
        private final List<Member> members = new ArrayList<>();
        private boolean live;
        private boolean engaged;

        private Circle(Account owner) {
            this.owner = owner;
        }

        public Account owner() {
            return owner;
        }

        public boolean live() {
            synchronized (Circles.this) {
                return live;
            }
        }

        public boolean engaged() {
            synchronized (Circles.this) {
                return engaged;
            }
        }

        public List<Member> members() {
            synchronized (Circles.this) {
                return new ArrayList<>(members);
            }
        }

        /** Whether the account has joined this circle (the owner is not a member). */
        public boolean hasMember(Account a) {
            for (Member m : members()) {
                if (m.account() == a) return true;
            }
            return false;
        }

        private Member member(String token) {
            for (Member m : members) {
                if (m.token.equals(token)) return m;
            }
            return null;
        }
    }

    private final Backend backend;
    private final Map<Integer, Circle> byOwner = new LinkedHashMap<>();

    Circles(Backend backend) {
        this.backend = backend;
    }

    /** The user's circle, not yet live until started. */
    public synchronized Circle circleOf(Account a) {
        return byOwner.computeIfAbsent(a.id(), id -> new Circle(a));
    }

    /** The circle owned by the user with this id, or null when that user has none. */
    public synchronized Circle find(int ownerId) {
        return byOwner.get(ownerId);
    }

    /** Names the partner the user's circle is for and makes the circle live. */
    public synchronized Circle start(Account a, String partnerName) {
        a.setPartnerName(partnerName);
        Circle c = circleOf(a);
        c.live = true;
        return c;
    }

    /** Invites someone into the user's circle; the invitation token, or null when no invites are left. */
    public synchronized String invite(Account owner, String name) {
        Circle c = circleOf(owner);
        if (c.members.size() >= INVITES) return null;
        Member m = new Member(name);
        c.members.add(m);
        return m.token;
    }

    /** Joins the circle whose open invitation has this token; that circle, or null when there is none. */
    public synchronized Circle join(Account a, String token) {
        for (Circle c : byOwner.values()) {
            Member m = c.member(token);
            if (m != null && c.owner != a && (m.account == null || m.account == a)) {
                m.account = a;
                return c;
            }
        }
        return null;
    }

    /** The circles of others that the user has joined. */
    public synchronized List<Circle> memberships(Account a) {
        List<Circle> out = new ArrayList<>();
        for (Circle c : byOwner.values()) {
            if (c.hasMember(a)) out.add(c);
        }
        return out;
    }

    /** The CircleContainerParser document of circles.xml: the joined circles, then the user's own. */
    public synchronized String container(Account a) {
        StringBuilder b = new StringBuilder(PROLOG).append("<tiffanys><circle_memberships>");
        for (Circle c : memberships(a)) b.append(xml(c, a));
        b.append("</circle_memberships><user_circle>").append(xml(circleOf(a), a));
        return b.append("</user_circle></tiffanys>").toString();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        String method = ex.getRequestMethod();
        Matcher members = MEMBERS.matcher(path);
        if (!path.equals("circles.xml") && !path.equals("dashboard.xml") && !path.equals("circles/engaged.xml")
                && !path.equals("circles/join.xml") && !members.matches()) {
            if (path.startsWith("circles/")) {
                backend.savedRings().handle(ex);
            } else {
                Http.notFound(ex);
            }
            return;
        }
        Map<String, Object> body = json(Http.body(ex));
        Account a = backend.accounts().userOf(ex);
        if (a == null) {
            Accounts.loginRequired(ex);
        } else if (method.equals("GET") && (path.equals("circles.xml") || path.equals("dashboard.xml"))) {
            Http.xml(ex, container(a));
        } else if (method.equals("POST") && path.equals("circles/join.xml")) {
            Http.xml(ex, joined(a, text(body.get("token"))));
        } else if (method.equals("POST") && path.equals("circles.xml")) {
            start(a, text(map(body.get("circle")).get("for")));
            Http.xml(ex, container(a));
        } else if (method.equals("PUT") && path.equals("circles.xml")) {
            a.setPartnerName(text(map(body.get("circle")).get("for")));
            Http.xml(ex, container(a));
        } else if (method.equals("POST") && path.equals("circles/engaged.xml")) {
            Http.xml(ex, engaged(a));
        } else if (method.equals("POST") && members.matches()) {
            Http.xml(ex, invite(a, Integer.parseInt(members.group(1)), text(map(body.get("member")).get("name"))));
        } else if (method.equals("DELETE") && members.matches()) {
            Http.xml(ex, remove(a, Integer.parseInt(members.group(1)), text(body.get("id"))));
        } else {
            Http.text(ex, 405, "Method not allowed\n");
        }
    }

    /** The new member's token, then the circle; only the circle when no invites are left. */
    private synchronized String invite(Account a, int ownerId, String name) {
        if (ownerId != a.id()) return PROLOG + "<tiffanys/>";
        String token = invite(a, name);
        String member = token == null ? "" : "<member token=\"" + token + "\"/>";
        return PROLOG + "<tiffanys>" + member + xml(circleOf(a), a) + "</tiffanys>";
    }

    /** The owner removes a member, or a member leaves, by the member's token. */
    private synchronized String remove(Account a, int ownerId, String token) {
        Circle c = byOwner.get(ownerId);
        Member m = c == null ? null : c.member(token);
        if (m == null || (a != c.owner && a != m.account)) return PROLOG + "<tiffanys/>";
        c.members.remove(m);
        return PROLOG + "<tiffanys>" + xml(c, a) + "</tiffanys>";
    }

    /** The circle joined with the invitation token, or an error. */
    private synchronized String joined(Account a, String token) {
        Circle c = join(a, token);
        return PROLOG + "<tiffanys>" + (c == null ? "<error>No such invitation</error>" : xml(c, a)) + "</tiffanys>";
    }

    /** Marks a live circle engaged; a circle that is not live is left as it is. */
    private synchronized String engaged(Account a) {
        Circle c = circleOf(a);
        if (!c.live) return PROLOG + "<tiffanys/>";
        c.engaged = true;
        return PROLOG + "<tiffanys>" + xml(c, a) + "</tiffanys>";
    }

    /** One circle as the viewer sees it: tokens only of the viewer's own circle or membership. */
    private String xml(Circle c, Account viewer) {
        StringBuilder b = new StringBuilder("<circle user_id=\"").append(c.owner.id())
                .append("\" user_name=\"").append(attr(c.owner.name()))
                .append("\" for=\"").append(attr(text(c.owner.partnerName())))
                .append("\" state=\"").append(c.live ? "live" : "uninitialized")
                .append("\" remaining_invites=\"").append(INVITES - c.members.size())
                .append("\" engaged=\"").append(c.engaged)
                .append("\" avatar=\"").append(attr(c.owner.avatar()))
                .append(backend.savedRings().attributes(c.owner)).append("\">");
        for (Member m : c.members) {
            boolean mine = viewer == c.owner || viewer == m.account;
            b.append("<member user_id=\"").append(m.account == null ? "" : String.valueOf(m.account.id()))
                    .append("\" token=\"").append(mine ? m.token : "")
                    .append("\" name=\"").append(attr(m.name()))
                    .append("\" state=\"").append(m.account == null ? "invited" : "member")
                    .append("\" me=\"").append(viewer == m.account)
                    .append("\" avatar=\"").append(m.account == null ? "" : attr(m.account.avatar())).append("\"/>");
        }
        return b.append("</circle>").toString();
    }
}
