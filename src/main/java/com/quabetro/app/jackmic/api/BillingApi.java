/*
 * Drives a store purchase through the backend's order endpoints, each call running in an AsyncTask
 * and settling its jdeferred promise on the main thread. initialize creates an order for a store
 * SKU, purchase submits the store token for an order id, and consume looks the order up to consume
 * it; purchase and consume take an order id string like the one initialize's OrderLimit must
 * carry. Every failure, whether an IOException or a response without an orderId, rejects with
 * false, so the Boolean fail value never tells failures apart.
 */
package com.quabetro.app.jackmic.api;

import android.os.AsyncTask;

import com.music.api.model.OrderLimit;
import com.music.api.model.OrderLookup;
import com.music.api.model.OrderQuota;
import com.music.api.model.OrderReference;
import com.music.api.model.PlaystoreProduct;
import com.music.api.model.PlaystorePurchase;
import com.quabetro.app.jackmic.data.UserProfileStore;

import timber.log.Timber;

import java.io.IOException;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class BillingApi {

    private final UserProfileStore session;
    private final ApiClient client;

    public BillingApi(UserProfileStore session) {
        this(session, new ApiClient(session));
    }

    public BillingApi(UserProfileStore session, ApiClient client) {
        this.session = session;
        this.client = client;
    }

    /**
     * Sends the SKU wrapped in a PlaystoreProduct and resolves with the OrderLimit only when it
     * carries an orderId.
     */
    public Promise<OrderLimit, Boolean, Void> initialize(final String product) {
        final DeferredObject<OrderLimit, Boolean, Void> deferred = new DeferredObject<>();
        new AsyncTask<Object, Object, OrderLimit>() {

            @Override
            protected OrderLimit doInBackground(Object... params) {
                PlaystoreProduct orderId = new PlaystoreProduct()
                    .setPlaystoreSku(product);

                OrderLimit result = null;
                try {
                    result = client.getApi().order()
                        .create(orderId)
                        .execute();
                } catch (IOException e) {
                    Timber.e("initialize: " + e.getMessage());
                }
                return result;
            }

            // A response that arrived but has a null orderId counts as a failure just like a
            // network error, so callers can rely on getOrderId() being non-null after resolve.
            protected void handleResult(OrderLimit verify) {
                if (verify != null && verify.getOrderId() != null) {
                    deferred.resolve(verify);
                } else {
                    deferred.reject(false);
                }
            }

            @Override
            protected void onPostExecute(OrderLimit result) {
                handleResult(result);
            }
        }.execute();
        return deferred.promise();
    }

    /**
     * Pairs the order id with the store token in a PlaystorePurchase; resolves with the
     * OrderReference under the same non-null orderId rule.
     */
    public Promise<OrderReference, Boolean, Void> purchase(final String orderId, final String token) {
        final DeferredObject<OrderReference, Boolean, Void> deferred = new DeferredObject<>();
        new AsyncTask<Object, Object, OrderReference>() {

            @Override
            protected OrderReference doInBackground(Object... params) {
                PlaystorePurchase purchase = new PlaystorePurchase()
                    .setOrderId(orderId)
                    .setPlaystoreToken(token);

                OrderReference result = null;
                try {
                    result = client.getApi().order()
                        .purchase(purchase)
                        .execute();
                } catch (IOException e) {
                    Timber.e("purchase: " + e.getMessage());
                }
                return result;
            }

            // Same check as in initialize: a null response or a null orderId rejects with false.
            protected void handleResult(OrderReference verify) {
                if (verify != null && verify.getOrderId() != null) {
                    deferred.resolve(verify);
                } else {
                    deferred.reject(false);
                }
            }

            @Override
            protected void onPostExecute(OrderReference result) {
                handleResult(result);
            }
        }.execute();
        return deferred.promise();
    }

    /**
     * Looks the order up by id and asks the backend to consume it; the OrderQuota is passed on
     * only when its orderId is set.
     */
    public Promise<OrderQuota, Boolean, Void> consume(final String orderId) {
        final DeferredObject<OrderQuota, Boolean, Void> deferred = new DeferredObject<>();
        new AsyncTask<Object, Object, OrderQuota>() {

            @Override
            protected OrderQuota doInBackground(Object... params) {
                OrderLookup lookup = new OrderLookup()
                    .setOrderId(orderId);

                // Null here means execute threw; the exception is only logged, so its message
                // never reaches the caller.
                OrderQuota result = null;
                try {
                    result = client.getApi().order()
                        .consume(lookup)
                        .execute();
                } catch (IOException e) {
                    Timber.e("consume: " + e.getMessage());
                }
                return result;
            }

            protected void handleResult(OrderQuota verify) {
                if (verify != null && verify.getOrderId() != null) {
                    deferred.resolve(verify);
                } else {
                    deferred.reject(false);
                }
            }

            @Override
            protected void onPostExecute(OrderQuota result) {
                handleResult(result);
            }
        }.execute();
        return deferred.promise();
    }
}
