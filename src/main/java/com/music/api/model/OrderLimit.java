package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

public final class OrderLimit extends b_2
{
    /**
     * A boxed Boolean has three states: null when never set, true, or false. Unboxing the null
     * state throws NullPointerException.
     */
    @v(a = "limit_exceeded")
    private Boolean limitExceeded;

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
     * Use super.b, not b or e, because both of those forward here and would recurse.
     */
    public OrderLimit setField(String key, Object value)
    {
        return (OrderLimit) super.b(key, value);
    }

    public OrderLimit copy()
    {
        return (OrderLimit) super.g();
    }
}
