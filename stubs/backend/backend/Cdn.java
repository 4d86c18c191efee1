// Stand-in for the app's backend, which cannot be had here: the C (cloudfront_url) side, i.e.
// /cdn/json/<region>/{config,rings,difference,onboarding}.json, the consultation forms
// /cdn/json/<region>/{instore,phone}Consult.json, and placeholder images for /cdn/graphics/... and
// /cdn/EngagementAssets/... (the catalogue's images live there too).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Cdn implements Backend.Route {
    private static final Pattern JSON_PATH = Pattern.compile("/json/([^/]+)/([A-Za-z]+\\.json)");

    private final Backend backend;
    private final String configTemplate;
    private final String difference;
    private final String onboarding;

    Cdn(Backend backend) throws IOException {
        this.backend = backend;
        // The en_US files the app bundles as its offline precache are the one copy of the data.
        configTemplate = backend.dataset("config.json");
        difference = backend.dataset("difference.json");
        onboarding = backend.dataset("onboarding.json");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!Http.isGet(ex)) {
            Http.text(ex, 405, "Only GET here\n");
            return;
        }
        String path = ex.getRequestURI().getPath().substring("/cdn".length());
        if (path.startsWith("/graphics/") || path.startsWith("/EngagementAssets/")) {
            Http.send(ex, 200, Http.PNG, Png.forPath(path), false);
            return;
        }
        Matcher m = JSON_PATH.matcher(path);
        if (m.matches() && backend.regions().contains(m.group(1))) {
            String region = m.group(1);
            switch (m.group(2)) {
                case "config.json":
                    Http.json(ex, config(region));
                    return;
                case "rings.json":
                    Http.json(ex, backend.catalogue().text());
                    return;
                case "difference.json":
                    Http.json(ex, difference);
                    return;
                case "onboarding.json":
                    Http.json(ex, onboarding);
                    return;
                case "instoreConsult.json":
                case "phoneConsult.json":
                    Http.json(ex, backend.consults().form(m.group(2)));
                    return;
                default:
                    break;
            }
        }
        Http.notFound(ex);
    }

    /**
     * The bundled en_US config with the per-region values: the region's own dataset paths (all
     * regions share the one catalogue), and e-commerce, prices and the web consultation pages only
     * in en_US; elsewhere the appointment screen offers the consultation forms.
     */
    @SuppressWarnings("unchecked")
    String config(String region) {
        Map<String, Object> c = (Map<String, Object>) Http.GSON.fromJson(configTemplate, Map.class);
        String dir = "json/" + region + "/";
        c.put("ringdata", region);
        c.put("difference", dir + "difference.json");
        c.put("onboardingPath", dir + "onboarding.json");
        Map<String, Object> consult = (Map<String, Object>) c.get("consult");
        consult.put("instore", dir + "instoreConsult.json");
        consult.put("phone", dir + "phoneConsult.json");
        boolean us = region.equals("en_US");
        c.put("ecom", us);
        c.put("engPrices", us);
        c.put("ecomPrices", us);
        if (!us) c.remove("webconsult");
        return Http.GSON.toJson(c);
    }
}
