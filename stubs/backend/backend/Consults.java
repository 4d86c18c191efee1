// Stand-in for the app's backend, which cannot be had here: the consultation forms and the service
// they post to. The form definitions are stubs/backend/consult/{instore,phone}Consult.json, which
// Cdn serves as /cdn/json/<region>/...; each names as its "service" POST
// /commonservices/emailservices.aspx and carries a hidden "emailType" that tells the forms apart.
// The service takes a UTF-8 url-encoded form, refuses it with <result><error>..</error></result>
// while a required field is empty, and otherwise keeps the request in memory and answers
// <result>Success</result>.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Consults implements Backend.Route {
    static final String SERVICE = "/commonservices/emailservices.aspx";
    /** The form files, by the name the config gives them. */
    static final List<String> FORMS = Collections.unmodifiableList(Arrays.asList("instoreConsult.json", "phoneConsult.json"));

    private final Map<String, String> forms = new LinkedHashMap<>();
    private final List<Map<String, String>> requests = new ArrayList<>();

    Consults(Path dir) throws IOException {
        for (String name : FORMS) {
            forms.put(name, new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
        }
    }

    /** The text of a form file, or null when there is no such form. */
    String form(String name) {
        return forms.get(name);
    }

    /** The requests accepted so far, each the posted fields by name. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals(SERVICE) || !"POST".equals(ex.getRequestMethod())) {
            Http.notFound(ex);
            return;
        }
        Http.xml(ex, Accounts.PROLOG + "<result>" + submit(Http.form(ex, StandardCharsets.UTF_8)) + "</result>");
    }

    /** "Success", or the error element naming what is missing. */
    @SuppressWarnings("unchecked")
    private synchronized String submit(Map<String, String> request) {
        for (String text : forms.values()) {
            Map<String, Object> form = (Map<String, Object>) Http.GSON.fromJson(text, Map.class);
            List<Map<String, Object>> fields = (List<Map<String, Object>>) form.get("fields");
            boolean thisForm = false;
            List<String> missing = new ArrayList<>();
            for (Map<String, Object> field : fields) {
                thisForm |= "emailType".equals(field.get("name")) && field.get("value").equals(request.get("emailType"));
                String value = request.get(String.valueOf(field.get("name")));
                if (Boolean.TRUE.equals(field.get("required")) && (value == null || value.trim().isEmpty())) {
                    // A text field is named by its placeholder, a select by its title entry.
                    Object label = field.containsKey("placeholder") ? field.get("placeholder")
                            : ((Map<String, Object>) ((List<Object>) field.get("data")).get(0)).get("title");
                    missing.add(String.valueOf(label));
                }
            }
            if (!thisForm) continue;
            if (!missing.isEmpty()) return error("Please fill in: " + String.join(", ", missing));
            requests.add(new LinkedHashMap<>(request));
            return "Success";
        }
        return error("Unknown form");
    }

    private static String error(String text) {
        return "<error>" + Accounts.attr(text) + "</error>";
    }
}
