// Stand-in for the app's backend, which cannot be had here: the ring catalogue. Its one copy is
// the app's bundled asset precache/json/en_US/rings.json, served as-is and read here for the
// values later endpoints need (a SKU's group, type, price and purchasability).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Catalogue {
    /** The product types, in the order of rings.json: the keys "engagement", "wedding", "pairs". */
    public static final List<String> TYPES = Collections.unmodifiableList(
            java.util.Arrays.asList("engagement", "wedding", "pairs"));

    private final String text;
    private final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
    private final Map<String, String> groupTypes = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> skus = new LinkedHashMap<>();
    private final Map<String, String> skuGroups = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public Catalogue(String text) {
        this.text = text;
        Map<String, Object> doc = (Map<String, Object>) Http.GSON.fromJson(text, Map.class);
        for (String type : TYPES) {
            Map<String, Object> section = (Map<String, Object>) doc.get(type);
            for (Object o : (List<Object>) section.get("groups")) {
                Map<String, Object> g = (Map<String, Object>) o;
                String id = (String) g.get("groupID");
                groups.put(id, g);
                groupTypes.put(id, type);
                for (Object s : (List<Object>) g.get("skus")) {
                    Map<String, Object> sku = (Map<String, Object>) s;
                    skus.put((String) sku.get("sku"), sku);
                    skuGroups.put((String) sku.get("sku"), id);
                }
            }
        }
    }

    /** The rings.json text as stored. */
    public String text() {
        return text;
    }

    public int groupCount() {
        return groups.size();
    }

    /** Groups of one type ("engagement", "wedding" or "pairs") in display order. */
    public List<Map<String, Object>> groups(String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, String> e : groupTypes.entrySet()) {
            if (e.getValue().equals(type)) out.add(groups.get(e.getKey()));
        }
        return out;
    }

    /** The group object by groupID, or null. */
    public Map<String, Object> group(String groupId) {
        return groups.get(groupId);
    }

    /** "engagement", "wedding" or "pairs", or null for an unknown group. */
    public String typeOf(String groupId) {
        return groupTypes.get(groupId);
    }

    /** The SKU object by id (a pairing SKU is "<engagement>_<wedding>"), or null. */
    public Map<String, Object> sku(String skuId) {
        return skus.get(skuId);
    }

    /** The groupID a SKU belongs to, or null. */
    public String groupOf(String skuId) {
        return skuGroups.get(skuId);
    }

    /**
     * A SKU's price: its own "price", or for a pairing SKU the sum of its parts; -1 when unknown.
     */
    public long price(String skuId) {
        Map<String, Object> sku = skus.get(skuId);
        if (sku != null && sku.get("price") instanceof Number) {
            return ((Number) sku.get("price")).longValue();
        }
        if (sku == null || !skuId.contains("_")) return -1;
        long sum = 0;
        for (String part : skuId.split("_")) {
            long p = price(part);
            if (p < 0) return -1;
            sum += p;
        }
        return sum;
    }

    /** Whether a SKU can be bought online: its own "purchasable", or all its parts' for a pairing. */
    public boolean purchasable(String skuId) {
        Map<String, Object> sku = skus.get(skuId);
        if (sku == null) return false;
        if (sku.get("purchasable") instanceof Boolean) return (Boolean) sku.get("purchasable");
        if (!skuId.contains("_")) return false;
        for (String part : skuId.split("_")) {
            if (!purchasable(part)) return false;
        }
        return true;
    }
}
