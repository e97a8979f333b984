/*
 * Reports, for one order id, whether a limit was exceeded, as a GenericJson mapping the
 * limit_exceeded and order_id keys.
 */
package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class OrderLimit extends GenericJson
{
    /**
     * Boolean rather than boolean, so a response without limit_exceeded leaves null; a caller that
     * unboxes it without a check gets a NullPointerException.
     */
    @Key("limit_exceeded")
    private Boolean limitExceeded;

    @Key("order_id")
    private String orderId;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public OrderLimit set(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public OrderLimit clone()
    {
        // Delegates to copy, which returns a library deep copy cast back to OrderLimit.
        return copy();
    }

    public Boolean getLimitExceeded()
    {
        return limitExceeded;
    }

    public OrderLimit setLimitExceeded(Boolean limitExceeded)
    {
        this.limitExceeded = limitExceeded;
        return this;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public OrderLimit setOrderId(String orderId)
    {
        this.orderId = orderId;
        return this;
    }

    /**
     * Use super.set, not set, because set forwards here and would recurse.
     */
    public OrderLimit setField(String key, Object value)
    {
        return (OrderLimit) super.set(key, value);
    }

    public OrderLimit copy()
    {
        return (OrderLimit) super.clone();
    }
}
