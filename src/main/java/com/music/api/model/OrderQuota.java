package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

/**
 * Pairs an order id with a nested QuotaInfo. Both start null and are set only by the setters or
 * setField.
 */
public final class OrderQuota extends b_2
{
    @v(a = "order_id")
    private String orderId;

    @v(a = "quota_message")
    private QuotaInfo quotaMessage;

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

    public OrderQuota setOrderId(String orderId)
    {
        this.orderId = orderId;
        return this;
    }

    public QuotaInfo getQuotaMessage()
    {
        return quotaMessage;
    }

    public OrderQuota setQuotaMessage(QuotaInfo quotaMessage)
    {
        this.quotaMessage = quotaMessage;
        return this;
    }

    /**
     * This calls super.b directly because b and e route here. The cast throws ClassCastException
     * if that call returns an object that is not an OrderQuota.
     */
    public OrderQuota setField(String key, Object value)
    {
        return (OrderQuota) super.b(key, value);
    }

    public OrderQuota copy()
    {
        return (OrderQuota) super.g();
    }
}
