package com.quabetro.app.jackmic.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱결제 상품 정보.
 */
public class SkuDetails {

    /**
     * 인앱 결제 타입. 기본값은 "inapp"이다.
     */
    String billingType;

    /**
     * 상품 정보.
     */
    String json;

    /**
     * 상품 아이디.
     */
    String productId;

    /**
     * 아이템 타입.
     */
    String itemType;

    /**
     * 가격.
     */
    String price;

    /**
     * 상품 제목.
     */
    String title;

    /**
     * 상품 설명.
     */
    String description;

    /**
     * Constructor.
     *
     * @param json JSON 스트링.
     * @throws JSONException JSON 파싱 중 에러.
     */
    public SkuDetails(String json) throws JSONException {
        // The single-argument form always uses the "inapp" billing type.
        this("inapp", json);
    }

    /**
     * Constructor.
     *
     * @param billingType 결제 타입.
     * @param json JSON 스트링.
     * @throws JSONException JSON 파싱 중 에러.
     */
    public SkuDetails(String billingType, String json) throws JSONException {

        this.billingType = billingType;
        this.json = json;

        // Throws JSONException when the text is not a JSON object. Missing keys do not throw:
        // optString gives an empty string for them rather than null.
        JSONObject object = new JSONObject(this.json);
        productId = object.optString("productId");
        itemType = object.optString("type");
        price = object.optString("price");
        title = object.optString("title");
        description = object.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    public String getItemType() {
        return itemType;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Prints the raw JSON as received, not the parsed fields.
        return "SkuDetails:" + json;
    }
}
