package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Pairs an order id with a nested QuotaInfo. Both start null and are set only by the setters or
 * setField.
 */
public final class OrderQuota extends GenericJson
{
    @Key("order_id")
    private String orderId;

    @Key("quota_message")
    private QuotaInfo quotaMessage;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public OrderQuota set(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public OrderQuota clone()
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
     * This calls super.set directly because set routes here. The cast throws ClassCastException
     * if that call returns an object that is not an OrderQuota.
     */
    public OrderQuota setField(String key, Object value)
    {
        return (OrderQuota) super.set(key, value);
    }

    public OrderQuota copy()
    {
        return (OrderQuota) super.clone();
    }
}
