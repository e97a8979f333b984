/*
 * Wraps the InAppBillingService singleton for items of type "inapp". startSetup checks support and
 * sets setupDone, which every later call reads; before a successful setup, calls report "Billing
 * is not set up." Setup, queries and consumes call the service inside runnables posted to the main
 * thread. A purchase is an activity round trip: launchPurchaseFlow saves the request code and
 * listener, and handleActivityResult matches the result and turns it into a Purchase. dispose
 * removes the runnables still queued.
 */
package com.quabetro.app.jackmic.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import timber.log.Timber;

/**
 * Talks to the store's in-app billing for one screen. Every result reaches its listener later on
 * the main thread, never from inside the call, and none arrives after dispose.
 */
public class BillingHelper {

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Every post runs on the main thread, and so do the service calls inside the runnables.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String packageName;
    /**
     * Kept as given. The store here signs no purchase data, so nothing is checked with it.
     */
    private final String publicKey;
    /**
     * Set only by startSetup's runnable and cleared by dispose; the other calls read it to decide
     * between the service and notSetUp.
     */
    private boolean setupDone = false;
    private boolean debugLogging = false;
    private String debugTag = "";
    private int purchaseRequestCode;
    /**
     * Non-null only between launchPurchaseFlow and the matching handleActivityResult or dispose. A
     * second launch replaces the first listener, which then never hears back.
     */
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        packageName = context.getPackageName();
        publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLogging = enable;
        debugTag = tag;
    }

    public void startSetup(final SetupListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs inside the posted runnable, so startSetup itself returns before the service
                // is asked.
                int response = InAppBillingService.getInstance()
                        .isBillingSupported(packageName, ITEM_TYPE_INAPP);
                setupDone = response == InAppBillingService.RESULT_OK;
                logDebug("Billing setup: " + response);
                listener.onSetupFinished(new BillingResult(response,
                        setupDone ? "Setup successful." : "Billing unavailable."));
            }
        });
    }

    /**
     * Reads the owned in-app items; data the store sends that can't be read fails the query.
     */
    public void queryInventory(final InventoryListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                // Starts as success or notSetUp, and a JSON error overrides it. Purchases read
                // before the bad entry stay in the inventory: with three entries and the second
                // unreadable, the inventory holds the first one and the result is RESULT_ERROR.
                BillingResult result = setupDone ? new BillingResult(InAppBillingService.RESULT_OK,
                        "Inventory refresh successful.") : notSetUp();
                try {
                    if (setupDone) {
                        for (String json : InAppBillingService.getInstance()
                                .getPurchases(packageName, ITEM_TYPE_INAPP)) {
                            inventory.putPurchase(new Purchase(ITEM_TYPE_INAPP, json));
                        }
                    }
                } catch (JSONException e) {
                    Timber.w(e, "Unreadable purchase data");
                    result = new BillingResult(InAppBillingService.RESULT_ERROR,
                            "Unreadable purchase data.");
                }
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * Opens the store's purchase screen for the sku. Its result comes back through
     * handleActivityResult with the same request code; when the store has no screen for it, the
     * listener gets the failure.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseListener listener, String developerPayload) {
        // Null both when setup is not done and when the service returns no intent; the message
        // below tells the two apart.
        Intent buyIntent = setupDone ? InAppBillingService.getInstance()
                .getBuyIntent(packageName, sku, ITEM_TYPE_INAPP, developerPayload) : null;
        if (buyIntent == null) {
            finishPurchase(listener, setupDone ? new BillingResult(
                    InAppBillingService.RESULT_BILLING_UNAVAILABLE,
                    "Unable to buy item " + sku + ".") : notSetUp(), null);
            return;
        }
        logDebug("Launching purchase flow for " + sku);
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult(buyIntent, requestCode);
    }

    /**
     * Returns true when the result is the one of the pending purchase flow, and passes it on.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // false tells the caller the result belongs to something else, so it can handle it itself.
        if (purchaseListener == null || requestCode != purchaseRequestCode) return false;

        PurchaseListener listener = purchaseListener;
        // Cleared before reporting, so a repeated result with the same code is not delivered a
        // second time.
        purchaseListener = null;
        // RESULT_CANCELED maps to USER_CANCELED, and any other non-OK code or a missing intent to
        // ERROR. Otherwise the RESPONSE_CODE extra is used, and it counts as OK when absent; so an
        // OK result without that extra but with purchase data yields RESULT_OK.
        int response = resultCode == Activity.RESULT_CANCELED
                ? InAppBillingService.RESULT_USER_CANCELED
                : resultCode != Activity.RESULT_OK || data == null ? InAppBillingService.RESULT_ERROR
                : data.getIntExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.RESULT_OK);
        Purchase purchase = null;
        if (response == InAppBillingService.RESULT_OK) {
            try {
                String json = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
                purchase = json == null ? null : new Purchase(ITEM_TYPE_INAPP, json);
            } catch (JSONException e) {
                Timber.w(e, "Unreadable purchase data");
            }
            // An OK response without readable purchase data is downgraded to ERROR with a null
            // purchase.
            if (purchase == null) response = InAppBillingService.RESULT_ERROR;
        }
        finishPurchase(listener, new BillingResult(response, purchase != null
                ? "Purchase successful." : "Purchase not completed."), purchase);
        return true;
    }

    public void consume(final Purchase purchase, final ConsumeListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when consume was called.
                if (!setupDone) {
                    listener.onConsumeFinished(purchase, notSetUp());
                    return;
                }
                int response = InAppBillingService.getInstance()
                        .consumePurchase(packageName, purchase.getToken());
                listener.onConsumeFinished(purchase, new BillingResult(response,
                        response == InAppBillingService.RESULT_OK ? "Successful consume of sku "
                                + purchase.getSku() : "Error consuming sku " + purchase.getSku()));
            }
        });
    }

    /**
     * Drops every result still on its way and the pending purchase flow.
     */
    public void dispose() {
        // A null token removes every queued runnable of this helper's own handler, including
        // finishPurchase posts.
        handler.removeCallbacksAndMessages(null);
        setupDone = false;
        purchaseListener = null;
    }

    /**
     * Posts even for failures found at once, so launchPurchaseFlow never calls the listener from
     * inside itself.
     */
    private void finishPurchase(final PurchaseListener listener, final BillingResult result,
                                final Purchase purchase) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, purchase);
            }
        });
    }

    private BillingResult notSetUp() {
        return new BillingResult(InAppBillingService.RESULT_ERROR, "Billing is not set up.");
    }

    private void logDebug(String message) {
        if (debugLogging) Timber.tag(debugTag).d(message);
    }
}
