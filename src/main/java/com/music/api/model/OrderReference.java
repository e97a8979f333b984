package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Wraps only an order id, which stays null until a setter or setField assigns it.
 */
public final class OrderReference extends GenericJson
{
    @Key("order_id")
    private String orderId;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public OrderReference set(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public OrderReference clone()
    {
        return copy();
    }

    public String getOrderId()
    {
        return orderId;
    }

    public OrderReference setOrderId(String orderId)
    {
        this.orderId = orderId;
        return this;
    }

    public OrderReference setField(String key, Object value)
    {
        return (OrderReference) super.set(key, value);
    }

    /**
     * This must stay super.clone. clone delegates here, so calling it would
     * recurse.
     */
    public OrderReference copy()
    {
        return (OrderReference) super.clone();
    }
}
