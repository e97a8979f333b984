/*
 * A storage upgrade screen that shows quota usage and sells one storage unit through in-app
 * billing. startPurchase gets an order id from the backend, keeps it in pendingOrderId, and
 * launches the billing flow with that id as developer payload. purchaseListener checks the payload
 * against that id, reports the token to the backend, and only then consumes the item.
 * consumeListener asks the backend to provision and refreshes the quota display. After billing
 * setup, inventoryListener resumes any storage purchase still owned through the same
 * report-then-consume path. A single progress dialog spans these asynchronous steps, and
 * onActivityResult must hand results to billingHelper for the purchase flow to finish.
 */
package com.quabetro.app.jackmic.setting.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import timber.log.Timber;

import com.music.api.model.OrderLimit;
import com.music.api.model.OrderQuota;
import com.music.api.model.OrderReference;
import com.music.api.model.QuotaInfo;
import com.quabetro.app.jackmic.R;
import com.quabetro.app.jackmic.api.BillingApi;
import com.quabetro.app.jackmic.api.UserApi;
import com.quabetro.app.jackmic.billing.BillingHelper;
import com.quabetro.app.jackmic.billing.BillingResult;
import com.quabetro.app.jackmic.billing.Inventory;
import com.quabetro.app.jackmic.billing.Purchase;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.quabetro.app.jackmic.data.AnalyticsTracker;
import com.quabetro.app.jackmic.utils.FileSizeFormat;

import java.util.Locale;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class UpgradeStorageActivity extends AppCompatActivity {
    /**
     * Product id used to launch the flow, look up inventory and check the returned purchase, so it
     * must match the store's product.
     */
    public static final String STORAGE_SKU = "storage_1_unit_purchase";

    private BillingHelper billingHelper;
    private UserProfileStore accountSession;
    /**
     * Despite the names, billingClient (UserApi) is only used to fetch the quota, while
     * productCatalog (BillingApi) initializes orders, reports purchases and consumes them on the
     * backend.
     */
    private UserApi billingClient;
    private BillingApi productCatalog;
    private TextView usageText;
    private TextView usagePercentText;
    private TextView remainingText;
    private TextView remainingPercentText;
    private ProgressBar usageProgressBar;

    /**
     * Stays empty until an order initialization in startPurchase succeeds; isPurchaseValid
     * compares returned payloads against it.
     */
    private String pendingOrderId = "";

    /**
     * Request code the purchase flow is launched with; its result returns through
     * onActivityResult.
     */
    private final int purchaseRequestCode = 10001;
    /**
     * Non-null exactly while a dialog is showing; showProgress does nothing when one already
     * exists, so chained async steps share one dialog.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_storage_activity);

        // Debug logging stays off; the key comes from string resources.
        initBilling(getString(R.string.encoded_public_key), false);

        accountSession = new UserProfileStore(this);
        billingClient = new UserApi(accountSession);
        productCatalog = new BillingApi(accountSession);

        setupToolbar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches a fresh quota on each onStart and caches it before redrawing; with no fail
        // callback, a failed request leaves the cached values from setupToolbar on screen.
        billingClient.getQuota().done(new DoneCallback<QuotaInfo>() {
            @Override
            public void onDone(QuotaInfo quota) {
                accountSession.saveQuota(quota);
                refreshUsage();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (billingHelper != null) billingHelper.dispose();
        // Dismisses any open dialog before the window goes away.
        hideProgress();
        super.onDestroy();
    }

    public void initBilling(String encodedPublicKey, boolean enableIabDebugging) {
        billingHelper = new BillingHelper(this, encodedPublicKey);
        if (enableIabDebugging) billingHelper.enableDebugLogging(true, "IAB");
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // Like the other billing callbacks, this ignores results once billingHelper is
                // null.
                if (billingHelper != null) {
                    if (result.isSuccess()) {
                        Timber.d("Setup successful. Querying inventory.");
                        // An inventory query after setup is what lets an unfinished purchase be
                        // resumed on the next visit.
                        billingHelper.queryInventory(inventoryListener);
                    } else {
                        Timber.d("Problem setting up in-app billing: " + result.toString());
                    }
                }
            }
        });
    }

    private boolean isPurchaseValid(Purchase purchase) {
        String devPayload = purchase.getDeveloperPayload();
        Timber.d(String.format(Locale.getDefault(), "mOrderId = %s, devPayload = %s", pendingOrderId.substring(0, 10), devPayload.substring(0, 10)));
        // Valid only when the payload equals the order id this activity received in startPurchase;
        // a purchase begun in an earlier instance, whose pendingOrderId is empty, fails the check.
        return pendingOrderId.equals(devPayload);
    }

    // Listener that's called when we finish querying the items and subscriptions we
// own
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            if (billingHelper == null) return;

            if (result.isSuccess()) {
                // A storage item found here is still owned, for example when the app stopped
                // between buying and consuming; it is replayed to the backend and consumed without
                // the isPurchaseValid check.
                Purchase purchase = inventory.getPurchase(STORAGE_SKU);
                if (purchase != null) {
                    Timber.d("We have pending purchase. resuming");
                    showProgress();
                    productCatalog.purchase(purchase.getDeveloperPayload(), purchase.getToken())
                            .done(new DoneCallback<OrderReference>() {
                                @Override
                                public void onDone(OrderReference orderReference) {
                                    Timber.d("We have valid purchase. Consuming it.");
                                    billingHelper.consume(inventory.getPurchase(STORAGE_SKU), consumeListener);
                                }
                            })
                            .fail(new FailCallback<Boolean>() {
                                @Override
                                public void onFail(Boolean reason) {
                                    // Consume was never called, so the item stays owned and is
                                    // retried the next time the inventory query runs.
                                    hideProgress();
                                    Timber.w("cannot resume purchase");
                                }
                            });
                }

            } else {
                Timber.d("Failed to query inventory: " + result.toString());
            }
        }
    };

    public void startPurchase() {
        showProgress();
        productCatalog.initialize(STORAGE_SKU)
                .done(new DoneCallback<OrderLimit>() {
                    @Override
                    public void onDone(OrderLimit result) {
                        String orderId = result.getOrderId();
                        // Saved before launching so purchaseListener can compare the payload that
                        // comes back.
                        pendingOrderId = orderId;

                        billingHelper.launchPurchaseFlow(UpgradeStorageActivity.this, STORAGE_SKU, purchaseRequestCode, purchaseListener, orderId);
                    }
                })
                .fail(new FailCallback<Boolean>() {
                    @Override
                    public void onFail(Boolean reason) {
                        Toast.makeText(UpgradeStorageActivity.this, "In app order initialize failed", Toast.LENGTH_LONG).show();
                    }
                })
                .always(new org.jdeferred.AlwaysCallback<OrderLimit, Boolean>() {
                    // Runs on success and failure alike; on success the dialog closes as the
                    // purchase flow opens, and purchaseListener shows it again.
                    @Override
                    public void onAlways(org.jdeferred.Promise.State state, OrderLimit result, Boolean reason) {
                        hideProgress();
                    }
                });
    }

    BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            Timber.d("Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (billingHelper == null) return;
            if (result.isSuccess()) {
                Timber.d("Consumption successful. Provisioning.");
                // The backend provisions storage for the order identified by the payload; this
                // happens only after the store reports successful consumption.
                productCatalog.consume(purchase.getDeveloperPayload())
                        .done(new DoneCallback<OrderQuota>() {
                            @Override
                            public void onDone(OrderQuota orderQuota) {
                                hideProgress();
                                Timber.d("Provisioning successful.");
                                QuotaInfo quota = orderQuota.getQuotaMessage();
                                // The quota is saved and the screen refreshed only when the
                                // response carries one, but the purchase is tracked in analytics
                                // either way.
                                if (quota != null) {
                                    Timber.d("Quota changed");
                                    accountSession.saveQuota(quota);
                                    refreshUsage();

                                    Toast.makeText(UpgradeStorageActivity.this, R.string.upgrade_storage_successful, Toast.LENGTH_LONG).show();
                                }

                                AnalyticsTracker.trackStoragePurchase(UpgradeStorageActivity.this);
                            }
                        }).fail(new FailCallback<Boolean>() {
                            @Override
                            public void onFail(Boolean reason) {
                                hideProgress();
                                Toast.makeText(UpgradeStorageActivity.this, R.string.upgrade_storage_fail, Toast.LENGTH_LONG).show();
                            }
                        }
                );
            } else {
                // The backend already recorded the purchase, but provisioning is not requested and
                // the item stays unconsumed.
                Timber.d("Error while consuming: " + result.toString());
                hideProgress();
            }
        }
    };


    // Callback for when a purchase is finished
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Timber.d("Purchase finished: " + result + ", purchase: " + purchase);

            if (billingHelper == null) return;
            if (result.isSuccess()) {
                // A mismatch returns before any progress or backend call, so nothing is reported
                // or consumed.
                if (!isPurchaseValid(purchase)) {
                    Timber.d("Error purchasing. Authenticity verification failed.");
                    return;
                }

                Timber.d("Purchase successful.");

                // Only the storage product is handled; purchases of any other product are ignored.
                if (purchase.getSku().equals(STORAGE_SKU)) {
                    Timber.d("Purchase is storage_1_unit_purchase Starting storage Upgrade consumption.");
                    showProgress();
                    // The backend must accept the token before consumption; if it refuses, the
                    // item stays owned for inventoryListener to retry later.
                    productCatalog.purchase(purchase.getDeveloperPayload(), purchase.getToken())
                            .done(new DoneCallback<OrderReference>() {
                                @Override
                                public void onDone(OrderReference orderReference) {
                                    billingHelper.consume(purchase, consumeListener);
                                }
                            })
                            .fail(new FailCallback<Boolean>() {
                                @Override
                                public void onFail(Boolean reason) {
                                    hideProgress();
                                    Toast.makeText(UpgradeStorageActivity.this, R.string.upgrade_storage_fail, Toast.LENGTH_LONG).show();
                                }
                            });
                }
            } else {
                Timber.d("Error purchasing: " + result);
            }
        }
    };

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarText = findViewById(R.id.toolbar_text);
        setSupportActionBar(toolbar);
        toolbarText.setText(getString(R.string.nav_drawer_upgrade_storage));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        }

        usageText = findViewById(R.id.upgrade_storage_usage_data_text);
        usagePercentText = findViewById(R.id.upgrade_storage_usage_data_percent_text);
        remainingText = findViewById(R.id.upgrade_storage_remaining_data_usage_text);
        remainingPercentText = findViewById(R.id.upgrade_storage_remaining_data_percent_text);
        usageProgressBar = findViewById(R.id.data_usage_progress_bar);

        Button inAppButton = findViewById(R.id.upgrade_storage_in_app_button);
        inAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPurchase();
            }
        });

        refreshUsage();
    }

    private void refreshUsage() {
        long bytesUsed = accountSession.getQuotaUsage();
        long bytesTotal = accountSession.getQuotaLimit();
        // 100 percent is the fallback when the total is zero or negative, which also avoids
        // dividing by zero.
        long percentUsed = 100;
        if (bytesTotal > 0) {
            // Example: 1,500,000,000 bytes used of 2,000,000,000 gives Math.round(75.0) = 75.
            percentUsed = Math.round(bytesUsed * 100.0 / bytesTotal);
        }

        usageText.setText(formatStorageSize(bytesUsed));
        usagePercentText.setText(String.format(getString(R.string.upgrade_storage_data_percent_text), percentUsed));
        // This view shows the total quota, not a remaining amount, and the view next to it only
        // shows a fixed label.
        remainingText.setText(formatStorageSize(bytesTotal));
        remainingPercentText.setText(getString(R.string.total_storage_text));
        // scaled down so the byte counts fit into an int
        usageProgressBar.setMax((int) (bytesTotal / 1000));
        // Progress uses the same divisor as the maximum, so the bar keeps the used-to-total ratio:
        // 1,500,000,000 of 2,000,000,000 bytes becomes 1,500,000 of 2,000,000.
        usageProgressBar.setProgress((int) (bytesUsed / 1000));
    }

    private String formatStorageSize(long bytesUsed) {
        // Fills the upgrade_storage_data_text template with the byte count as formatted by
        // FileSizeFormat.formatGigabytes.
        return String.format(getString(R.string.upgrade_storage_data_text), FileSizeFormat.formatGigabytes(bytesUsed, 1));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home acts like Back; the item is still passed to super afterward.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult(" + requestCode + "," + resultCode + "," +
                data);

        if (billingHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Results the billing helper does not claim fall through to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Timber.d("onActivityResult handled by IABUtil.");
        }
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
            progressDialog.setIndeterminate(true);
            // The user cannot dismiss the dialog, so only hideProgress closes it once an async
            // step ends.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Set after show(), once the dialog has built its default content, so this custom
            // layout replaces it.
            progressDialog.setContentView(R.layout.custom_progress);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
