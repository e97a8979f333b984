package com.quabetro.app.jackmic.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds SKU details and purchases, each keyed by its SKU string. A later put with the same SKU
 * replaces the earlier entry.
 */
public class Inventory {

    // SKU 가격 정보를 담을 Map.
    Map<String, SkuDetails> skuDetailsById;

    // 구매한 아이템 정보를 담을 Map.
    Map<String, Purchase> purchasesById;

    /**
     * Constructor.
     */
    Inventory() {
        skuDetailsById = new HashMap<>();
        purchasesById = new HashMap<>();
    }

    /**
     * SkuDetails 반환.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsById.get(sku);
    }

    /**
     * Purchase 반환.
     */
    public Purchase getPurchase(String sku) {
        return purchasesById.get(sku);
    }

    /**
     * Purchase가 있는지 확인.
     */
    public boolean hasPurchase(String sku) {
        return purchasesById.containsKey(sku);
    }

    /**
     * SkuDetails 있는지 확인.
     */
    public boolean hasSkuDetails(String sku) {
        return skuDetailsById.containsKey(sku);
    }

    /**
     * Purchase 삭제.
     */
    public void removePurchase(String sku) {
        // Removing a SKU that is absent leaves the map unchanged.
        if (purchasesById.containsKey(sku)) {
            purchasesById.remove(sku);
        }
    }

    /**
     * ID 값 목록 반환.
     */
    List<String> getPurchaseIds() {
        // Returns a copy, so callers can change the list without touching the map. The order
        // follows HashMap iteration and is not fixed.
        return new ArrayList<>(purchasesById.keySet());
    }

    /**
     * 상품 타입에 따른 아이템 목록 반환.
     */
    List<String> getSkusByType(String itemType) {

        List<String> result = new ArrayList<>();
        for (Purchase p : purchasesById.values()) {

            // The match is exact and case-sensitive. If nothing matches, the result is an empty
            // list.
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    /**
     * 구매 정보 목록 반환.
     */
    List<Purchase> getPurchases() {
        return new ArrayList<>(purchasesById.values());
    }

    /**
     * SkuDetails 저장.
     */
    void putSkuDetails(SkuDetails skuDetails) {
        // Keyed by productId, so getSkuDetails must be called with that same id.
        skuDetailsById.put(skuDetails.getProductId(), skuDetails);
    }

    /**
     * Purchase 저장.
     */
    void putPurchase(Purchase purchase) {
        purchasesById.put(purchase.getSku(), purchase);
    }
}
