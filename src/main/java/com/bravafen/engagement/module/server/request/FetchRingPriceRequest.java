/*
 * Asks a shopping data service for the price, purchasability and price visibility of the SKUs
 * behind one ProductGroup. constuctConnectionMethod builds a JSON POST whose SKU requests depend
 * on the product type and which carries a hash and its RSA-encrypted form. The nested Parser walks
 * the reply to build a map from SKU to SkuPriceInfo. Building returns null when the product or its
 * SKUs are missing or when the JSON cannot be built, so callers must check for null.
 */
package com.bravafen.engagement.module.server.request;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.model.SkuPriceInfo;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.ServerErrorException;
import com.bravafen.engagement.module.server.parser.AbstractJsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchRingPriceRequest extends AbstractServerRequest {
    /**
     * Log tag used when building the request fails.
     */
    private final static String TAG = "FetchRingPriceRequest";

    private ProductGroup product;
    /**
     * Base URL of the shopping service, not the app's API address; the endpoint path is added to
     * it when the request is built.
     */
    private String url;

    public FetchRingPriceRequest(ProductGroup product, String url) {
        super(new Parser());
        this.product = product;
        this.url = url;
    }

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        // With no product, or no SKUs on it, no request is built and null is returned.
        if (null == product) {
            return null;
        }
        if (null == product.getSkus()) {
            return null;
        }

        HttpPost postRequest = null;

        try {
            String requestUrl = this.url + "/Shopping/DataProvider.aspx/GetProductsBySku";
            postRequest = new HttpPost(requestUrl);
            postRequest.setHeader("Content-Type", "application/json; charset=utf-8");

            JSONObject requestData = new JSONObject();

            JSONObject responseFields = new JSONObject();
            // The field names are joined with "|" into one string, and MediaType is the text
            // "null", not a JSON null.
            responseFields.put("ItemFields", "Sku|Price|isPurchasable");
            responseFields.put("MediaType", "null");
            requestData.put("ResponseFields", responseFields);

            JSONArray skuRequests = new JSONArray();
            JSONObject skuRequest = new JSONObject();
            // The product type chooses the SkuType tag: Wedding sends its id as "Ecommerce" and
            // Engagement sends it as "Engagement".
            switch(product.getProductType()) {
                case Wedding:
                    skuRequest.put("SkuType", "Ecommerce");
                    skuRequest.put("SkuList", this.product.getId());
                    skuRequests.put(skuRequest);
                    break;
                case Engagement:
                    skuRequest.put("SkuType", "Engagement");
                    skuRequest.put("SkuList", this.product.getId());
                    skuRequests.put(skuRequest);
                    break;
                case Pairing:
                    // A pairing id holds two SKUs joined by "_": "123_456" sends 123 as Engagement
                    // and 456 as Ecommerce. Any other number of parts adds nothing, so SkuRequests
                    // is sent empty.
                    String[] ids = product.getId().split("_");
                    if(ids.length == 2) {
                        skuRequest.put("SkuType", "Engagement");
                        skuRequest.put("SkuList", ids[0]);
                        skuRequests.put(skuRequest);

                        // A new object is needed here, because the first one is already inside the
                        // array and putting keys into it would change that entry.
                        skuRequest = new JSONObject();
                        skuRequest.put("SkuType", "Ecommerce");
                        skuRequest.put("SkuList", ids[1]);
                        skuRequests.put(skuRequest);
                    }
                    break;
                // Any other product type sends an empty SkuRequests array.
                default:
                    break;
            }
            requestData.put("SkuRequests", skuRequests);

            // A generated hash goes out both as plain text and in RSA-encrypted form inside
            // SecurityContext.
            String hash = AppUtils.generateHash();
            String hashEncoded = AppUtils.RSAEncrypt(hash);

            JSONObject securityData = new JSONObject();
            securityData.put("HashValue", hash);
            securityData.put("EncryptedValue", hashEncoded);
            requestData.put("SecurityContext", securityData);

            // Logs the full request body, including the security values.
            Log.d("FetchRingPriceRequest", "requestData:" + requestData.toString());
            // This constructor takes no charset argument, so the body is encoded with the
            // library's default charset.
            StringEntity se = new StringEntity(requestData.toString());
            postRequest.setEntity(se);
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e(TAG, "Failed to create request: " + e.getMessage());
            // A JSON or encoding failure discards the half-built request, and null is returned as
            // for a missing product.
            postRequest = null;
        }

        return postRequest;
    }

    private static class Parser extends AbstractJsonParser {

        @Override
        public Object parseStreamIntoObjects(InputStream is) throws ParsingException, IOException, ServerErrorException {
            // Maps each SKU string to its price details; an empty map means the reply listed no
            // SKU objects.
            Map<String, SkuPriceInfo> results = new HashMap<>();
            try {
                JsonParser parser = new JsonParser();
                // Follows the path d → ResponseObject → Items[] → GroupItems → SKUList[]. If any
                // object on that path is missing, getAsJsonObject gives null and the next call
                // throws a NullPointerException, which the catch below does not turn into a
                // ParsingException.
                JsonObject root = parser.parse(new InputStreamReader(is, "UTF-8")).getAsJsonObject();
                JsonObject d = root.getAsJsonObject("d");
                JsonObject responseObj = d.getAsJsonObject("ResponseObject");
                JsonArray items = responseObj.getAsJsonArray("Items");
                for (JsonElement itemElement : items) {
                    if (itemElement.isJsonObject()) {
                        JsonObject item = itemElement.getAsJsonObject();
                        JsonObject groupItems = item.getAsJsonObject("GroupItems");
                        JsonArray skuList = groupItems.getAsJsonArray("SKUList");
                        for (JsonElement skuElement : skuList) {
                            if (skuElement.isJsonObject()) {
                                JsonObject skuObject = skuElement.getAsJsonObject();
                                String sku = skuObject.get("Sku").getAsString();
                                String price = skuObject.get("Price").getAsString();

                                JsonElement isPurchasableElement = skuObject.get("isPurchasable");
                                JsonElement isShowPriceElement = skuObject.get("ShowPrice");

                                // An absent or null "isPurchasable" counts as not purchasable.
                                boolean isPurchasable = false;
                                if (null != isPurchasableElement && !isPurchasableElement.isJsonNull()) {
                                    isPurchasable = isPurchasableElement.getAsBoolean();
                                }

                                // An absent or null "ShowPrice" counts as shown, the opposite
                                // default to purchasability.
                                boolean isPriceShown = true;
                                if (null != isShowPriceElement && !isShowPriceElement.isJsonNull()) {
                                    isPriceShown = isShowPriceElement.getAsBoolean();
                                }

                                SkuPriceInfo priceInfo = new SkuPriceInfo();
                                priceInfo.setSkuId(sku);
                                int priceInt = 0;
                                try {
                                    // Only whole numbers parse: "1250" gives 1250, but "1250.00"
                                    // or an empty string gives 0.
                                    priceInt = Integer.parseInt(price);
                                } catch (NumberFormatException e) {}
                                priceInfo.setPrice(priceInt);
                                priceInfo.setPurchasable(isPurchasable);
                                priceInfo.setPriceShown(isPriceShown);

                                // A SKU that appears more than once keeps the values of its last
                                // entry.
                                results.put(sku, priceInfo);
                            }
                        }
                    }
                }
            } catch (JsonSyntaxException | JsonIOException e) {
                // Malformed JSON and read errors are reported as ParsingException.
                throw new ParsingException(e);
            }

            return results;
        }
    }
}
