// Stand-in for Google Play's in-app billing service (com.android.vending.billing, API 3), which
// can't be had here: the default store owns nothing for anyone and sells nothing (no buy intent,
// billing unavailable). Only a test can put a store that sells in its place, through setInstance.
package com.android.vending.billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Extras of the purchase screen's result. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    private static InAppBillingService instance = new InAppBillingService();

    public static InAppBillingService getInstance() {
        return instance;
    }

    public static void setInstance(InAppBillingService store) {
        instance = store;
    }

    public int isBillingSupported(String packageName, String type) {
        return RESULT_OK;
    }

    /** The purchase data (JSON) of the owned items of the type. */
    public List<String> getPurchases(String packageName, String type) {
        return new ArrayList<>();
    }

    /** The purchase screen for the sku, or null when it can't be bought. */
    public Intent getBuyIntent(String packageName, String sku, String type, String developerPayload) {
        return null;
    }

    public int consumePurchase(String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }
}
