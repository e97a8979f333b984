package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

/**
 * Links an order id to a playstore token. The setters keep both strings as passed, without checks,
 * and return this for chaining.
 */
public final class PlaystorePurchase extends b_2
{
    @v(a = "order_id")
    private String orderId;

    @v(a = "playstore_token")
    private String playstoreToken;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public b_2 b(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public Object clone()
    {
        return copy();
    }

    @Override
    public s e(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public b_2 g()
    {
        return copy();
    }

    @Override
    public s h()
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
     * The explicit super call breaks the b to setField cycle. The cast throws ClassCastException
     * on a result that is not a PlaystorePurchase.
     */
    public PlaystorePurchase setField(String key, Object value)
    {
        return (PlaystorePurchase) super.b(key, value);
    }

    public PlaystorePurchase copy()
    {
        return (PlaystorePurchase) super.g();
    }
}
