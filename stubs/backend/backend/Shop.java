// Stand-in for the app's backend, which cannot be had here: the web shop under the config's "url"
// and "mobileurl" (both this server's base). It answers the price service
// POST /Shopping/DataProvider.aspx/GetProductsBySku from the catalogue's prices and purchasability,
// and keeps shopping bags in memory: POST /Customer/ShoppingBag.aspx/AddShoppingBagItem adds an item
// and GET /Customer/ShoppingBag.aspx?wcid=<id> shows that bag as a page. Both POSTs must carry a
// SecurityContext whose EncryptedValue is the HashValue encrypted with the app's RSA public key
// (res/values/keys.xml); the matching private key is the stand-in's own, in
// stubs/backend/rsa_private_key.b64.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

final class Shop implements Backend.Route {
    static final String PRICES = "/Shopping/DataProvider.aspx/GetProductsBySku";
    static final String ADD_TO_BAG = "/Customer/ShoppingBag.aspx/AddShoppingBagItem";
    static final String BAG = "/Customer/ShoppingBag.aspx";

    private final Catalogue catalogue;
    private final PrivateKey key;
    /** Bags by web customer id; each maps a SKU to its quantity, in the order first added. */
    private final Map<String, Map<String, Integer>> bags = new LinkedHashMap<>();
    private final AtomicInteger nextCustomer = new AtomicInteger(1);

    Shop(Catalogue catalogue, Path keyFile) throws IOException {
        this.catalogue = catalogue;
        try {
            byte[] der = Base64.getMimeDecoder().decode(new String(Files.readAllBytes(keyFile), StandardCharsets.US_ASCII).trim());
            key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("backend: bad private key " + keyFile, e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals(BAG) && Http.isGet(ex)) {
            bagPage(ex);
        } else if (path.equals(PRICES) && "POST".equals(ex.getRequestMethod())) {
            prices(ex);
        } else if (path.equals(ADD_TO_BAG) && "POST".equals(ex.getRequestMethod())) {
            addToBag(ex);
        } else {
            Http.notFound(ex);
        }
    }

    /** Whether the request's SecurityContext is signed with the app's key. */
    @SuppressWarnings("unchecked")
    private boolean signed(Map<String, Object> request) {
        Object context = request.get("SecurityContext");
        if (!(context instanceof Map)) return false;
        Object hash = ((Map<String, Object>) context).get("HashValue");
        Object encrypted = ((Map<String, Object>) context).get("EncryptedValue");
        if (!(hash instanceof String) || !(encrypted instanceof String)) return false;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode((String) encrypted));
            return new String(plain, StandardCharsets.UTF_8).equals(hash);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * One item per requested group (SkuList holds group ids, comma-separated), listing every SKU of
     * the group with its catalogue price (an integer string) and purchasability; SKUs without a
     * price, and unknown groups, are left out. An unsigned request gets 403.
     */
    @SuppressWarnings("unchecked")
    private void prices(HttpExchange ex) throws IOException {
        Map<String, Object> request = (Map<String, Object>) Http.GSON.fromJson(Http.body(ex), Map.class);
        if (!signed(request)) {
            Http.send(ex, 403, Http.JSON, "{\"Message\":\"Invalid security context\"}");
            return;
        }
        List<Object> items = new ArrayList<>();
        for (Object o : (List<Object>) request.get("SkuRequests")) {
            for (String groupId : String.valueOf(((Map<String, Object>) o).get("SkuList")).split(",")) {
                Map<String, Object> group = catalogue.group(groupId.trim());
                if (group == null) continue;
                List<Object> skus = new ArrayList<>();
                for (Object s : (List<Object>) group.get("skus")) {
                    String sku = (String) ((Map<String, Object>) s).get("sku");
                    long price = catalogue.price(sku);
                    if (price < 0) continue;
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("Sku", sku);
                    entry.put("Price", String.valueOf(price));
                    entry.put("isPurchasable", catalogue.purchasable(sku));
                    entry.put("ShowPrice", true);
                    skus.add(entry);
                }
                Map<String, Object> groupItems = new LinkedHashMap<>();
                groupItems.put("SKUList", skus);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("GroupItems", groupItems);
                items.add(item);
            }
        }
        Map<String, Object> responseObject = new LinkedHashMap<>();
        responseObject.put("Items", items);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("ResponseObject", responseObject);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("d", d);
        Http.json(ex, Http.GSON.toJson(reply));
    }

    /**
     * Adds Quantity of SelectedSku (which must belong to the group named by "Sku" and be purchasable)
     * to the bag of WebCustomerId, opening a new bag when that id is empty or unknown. Replies
     * {"d":"<JSON text>"} with SuccessFlag, ErrorCode and the bag's WebCustomerId.
     */
    @SuppressWarnings("unchecked")
    private void addToBag(HttpExchange ex) throws IOException {
        Map<String, Object> request = (Map<String, Object>) Http.GSON.fromJson(Http.body(ex), Map.class);
        String sku = String.valueOf(request.get("SelectedSku"));
        String error = "0";
        String customer;
        synchronized (bags) {
            customer = String.valueOf(request.get("WebCustomerId"));
            if (!bags.containsKey(customer)) customer = "";
            if (!signed(request)) {
                error = "InvalidSecurityContext";
            } else if (!String.valueOf(request.get("Sku")).equals(catalogue.groupOf(sku))) {
                error = "UnknownSku";
            } else if (!catalogue.purchasable(sku)) {
                error = "NotPurchasable";
            } else {
                if (customer.isEmpty()) {
                    customer = "WC" + nextCustomer.getAndIncrement();
                    bags.put(customer, new LinkedHashMap<>());
                }
                int quantity = Integer.parseInt(String.valueOf(request.get("Quantity")));
                bags.get(customer).merge(sku, quantity, Integer::sum);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("SuccessFlag", error.equals("0") ? "true" : "false");
        result.put("ErrorCode", error);
        result.put("WebCustomerId", customer);
        Http.json(ex, "{\"d\":" + Http.GSON.toJson(Http.GSON.toJson(result)) + "}");
    }

    /** The bag of ?wcid= as an HTML page: one row per SKU with its name, quantity and price. */
    private void bagPage(HttpExchange ex) throws IOException {
        String customer = Http.query(ex, "wcid");
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>Shopping Bag</title></head><body><h1>Shopping Bag</h1><ul>");
        synchronized (bags) {
            Map<String, Integer> bag = bags.get(customer);
            if (bag != null) {
                for (Map.Entry<String, Integer> item : bag.entrySet()) {
                    Map<String, Object> group = catalogue.group(catalogue.groupOf(item.getKey()));
                    page.append("<li class=\"item\" data-sku=\"").append(item.getKey()).append("\">")
                            .append(Accounts.attr((String) group.get("name"))).append(" (").append(item.getKey()).append(") x")
                            .append(item.getValue()).append(" $").append(catalogue.price(item.getKey()) * item.getValue())
                            .append("</li>");
                }
            }
        }
        page.append("</ul></body></html>");
        Http.send(ex, 200, "text/html; charset=utf-8", page.toString());
    }
}
