/*
 * Parses the purchase JSON once in the constructor and keeps the raw text and item type beside the
 * product id, developer payload and purchase token it read, so the getters return stored values
 * and toString shows the raw JSON.
 */
package com.quabetro.app.jackmic.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the store's purchase data (JSON).
 */
public class Purchase {

    String itemType;

    String json;

    String sku;

    String developerPayload;

    String token;

    public Purchase(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;

        // Throws JSONException when the text is not a JSON object; optString gives an empty
        // string, not null, for any absent key.
        JSONObject object = new JSONObject(json);
        sku = object.optString("productId");
        developerPayload = object.optString("developerPayload");
        token = object.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase:" + json;
    }
}
