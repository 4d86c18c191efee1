// Stand-in for the app's backend, which cannot be had here: a small HTTP server on the JDK's
// com.sun.net.httpserver, listening on loopback only. Handlers are registered per path prefix
// (route); the longest matching prefix answers. Holds no static state, so a JVM may start and
// stop it several times.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    public static final int DEFAULT_PORT = 9000;
    /** The bundled precache folder that holds the datasets, relative to the project root. */
    public static final String DATA_DIR = "src/main/assets/precache/json/en_US";

    /** A handler for one path prefix. An exception becomes a 500 reply with a text body. */
    public interface Route {
        void handle(HttpExchange ex) throws Exception;
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private final Path root;
    private final List<String> regions;
    private final Catalogue catalogue;
    private final Accounts accounts = new Accounts(this);
    private final Circles circles = new Circles(this);
    private final Appointments appointments;
    private final Consults consults;
    private final SavedRings savedRings = new SavedRings(this);

    private Backend(int port, Path root) throws IOException {
        this.root = root;
        this.regions = readRegions(root.resolve("src/main/res/values/arrays.xml"));
        this.catalogue = new Catalogue(dataset("rings.json"));
        this.appointments = new Appointments();
        this.consults = new Consults(root.resolve("stubs/backend/consult"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-" + base);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        route("/", Http::notFound);
        route("/cdn/", new Cdn(this));
        route("/bitly/", new Shortener(this));
        Shop shop = new Shop(catalogue, root.resolve("stubs/backend/rsa_private_key.b64"));
        route("/Shopping/", shop);
        route("/Customer/", shop);
        for (String path : Accounts.PATHS) route(path, accounts);
        route("/avatars/", accounts::servePicture);
        for (String path : Circles.PATHS) route(path, circles);
        route("/appt/", appointments);
        route(Consults.SERVICE, consults);
        for (String path : SavedRings.PATHS) route(path, savedRings);
    }

    /** Starts on the given port (0 picks a free one), reading data from the project root. */
    public static Backend start(int port, Path root) throws IOException {
        Backend b = new Backend(port, root);
        b.server.start();
        return b;
    }

    /** Starts on the given port; the project root is -Dbackend.root or the working directory. */
    public static Backend start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("backend.root", System.getProperty("user.dir"))));
    }

    /** Starts on -Dbackend.port, else 9000 (the port the app's urls.xml names). */
    public static Backend start() throws IOException {
        return start(Integer.getInteger("backend.port", DEFAULT_PORT));
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Registers a handler for every path starting with prefix (e.g. "/api/"). */
    public void route(String prefix, Route route) {
        // A later route for the same prefix replaces the earlier one (tests use this).
        try {
            server.removeContext(prefix);
        } catch (IllegalArgumentException none) {
        }
        server.createContext(prefix, ex -> {
            try {
                route.handle(ex);
            } catch (Exception e) {
                System.err.println("backend: " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + e);
                e.printStackTrace();
                try {
                    Http.text(ex, 500, "Server error: " + e + "\n");
                } catch (IOException | RuntimeException ignored) {
                    ex.close();
                }
            }
        });
    }

    /** "http://localhost:<port>", with no trailing slash. */
    public String baseUrl() {
        return base;
    }

    /** The region codes of the app's settings_regions array. */
    public List<String> regions() {
        return regions;
    }

    public Catalogue catalogue() {
        return catalogue;
    }

    /** The accounts and sign-in tokens; userOf() resolves a request's x-auth_token. */
    public Accounts accounts() {
        return accounts;
    }

    /** Each user's circle, its members and invitation tokens, and the circles a user has joined. */
    public Circles circles() {
        return circles;
    }

    /** The flagship store's customers and appointments. */
    public Appointments appointments() {
        return appointments;
    }

    /** The consultation forms and the requests sent with them. */
    public Consults consults() {
        return consults;
    }

    /** The saved rings, their comments, likes and try-on pictures. */
    public SavedRings savedRings() {
        return savedRings;
    }

    /** The text of one bundled dataset file, e.g. "rings.json". */
    public String dataset(String name) throws IOException {
        Path p = root.resolve(DATA_DIR).resolve(name);
        if (!Files.isRegularFile(p)) {
            throw new IOException("backend: missing " + p + " (set -Dbackend.root to the project folder)");
        }
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    private static List<String> readRegions(Path arraysXml) throws IOException {
        String xml = new String(Files.readAllBytes(arraysXml), StandardCharsets.UTF_8);
        Matcher array = Pattern.compile("name=\"settings_regions\">(.*?)</string-array>", Pattern.DOTALL).matcher(xml);
        List<String> out = new ArrayList<>();
        if (array.find()) {
            // Each item is language|countryCode|regionCode|countryName.
            Matcher item = Pattern.compile("<item>([^|<]*)\\|([^|<]*)\\|([^|<]*)\\|").matcher(array.group(1));
            while (item.find()) out.add(item.group(3).trim());
        }
        if (out.isEmpty()) throw new IOException("backend: no settings_regions in " + arraysXml);
        return Collections.unmodifiableList(out);
    }

    /** Runs until killed: java -cp <classes> backend.Backend [port] (or -Dbackend.port). */
    public static void main(String[] args) throws Exception {
        Backend b = args.length > 0 ? start(Integer.parseInt(args[0])) : start();
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        System.out.println("Backend on " + b.baseUrl() + " (" + b.catalogue().groupCount()
                + " ring groups, regions " + b.regions() + ")");
        new CountDownLatch(1).await();
    }
}
