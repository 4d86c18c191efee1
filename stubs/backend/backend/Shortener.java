// Stand-in for the app's backend, which cannot be had here: the link shortener that
// AppUtils.getBitlyUrl calls. GET /bitly/v3/shorten?longUrl=..&format=txt answers the short link as
// text; GET /bitly/<code> redirects to the long link it stands for.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class Shortener implements Backend.Route {
    private final Backend backend;
    private final Map<String, String> links = new ConcurrentHashMap<>();
    private final AtomicInteger count = new AtomicInteger();

    Shortener(Backend backend) {
        this.backend = backend;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/bitly/".length());
        String toShorten = Http.query(ex, "longUrl");
        if (path.equals("v3/shorten") && toShorten != null) {
            String code = Integer.toString(count.incrementAndGet(), 36);
            links.put(code, toShorten);
            Http.text(ex, 200, backend.baseUrl() + "/bitly/" + code);
            return;
        }
        String longUrl = links.get(path);
        if (longUrl == null) {
            Http.notFound(ex);
            return;
        }
        ex.getResponseHeaders().set("Location", longUrl);
        Http.text(ex, 301, longUrl + "\n");
    }
}
