package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

/**
 * Wraps only an order id, which stays null until a setter or setField assigns it.
 */
public final class OrderReference extends b_2
{
    @v(a = "order_id")
    private String orderId;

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

    public OrderReference setOrderId(String orderId)
    {
        this.orderId = orderId;
        return this;
    }

    public OrderReference setField(String key, Object value)
    {
        return (OrderReference) super.b(key, value);
    }

    /**
     * This must stay super.g. g, h and clone all delegate here, so calling any of them would
     * recurse.
     */
    public OrderReference copy()
    {
        return (OrderReference) super.g();
    }
}
