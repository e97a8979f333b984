package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Links an order id to a playstore token. The setters keep both strings as passed, without checks,
 * and return this for chaining.
 */
public final class PlaystorePurchase extends GenericJson
{
    @Key("order_id")
    private String orderId;

    @Key("playstore_token")
    private String playstoreToken;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public PlaystorePurchase set(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public PlaystorePurchase clone()
    {
        return copy();
    }

    public String getOrderId()
    {
        return orderId;
    }

    public PlaystorePurchase setOrderId(String orderId)
    {
        this.orderId = orderId;
        return this;
    }

    public String getPlaystoreToken()
    {
        return playstoreToken;
    }

    public PlaystorePurchase setPlaystoreToken(String playstoreToken)
    {
        this.playstoreToken = playstoreToken;
        return this;
    }

    /**
     * The explicit super call breaks the set to setField cycle. The cast throws ClassCastException
     * on a result that is not a PlaystorePurchase.
     */
    public PlaystorePurchase setField(String key, Object value)
    {
        return (PlaystorePurchase) super.set(key, value);
    }

    public PlaystorePurchase copy()
    {
        return (PlaystorePurchase) super.clone();
    }
}
