package com.music.api.model;

/**
 * Model definition for OrderReference2.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class OrderReference2 extends com.google.api.client.json.GenericJson {

  /**
   * JSON key is order_id, the same key that OrderLookup and ConsumeResult read.
   */
  @com.google.api.client.util.Key("order_id")
  private String orderId;

  /**
   * @return value or {@code null} for none
   */
  public String getOrderId() {
    return orderId;
  }

  /**
   * @param orderId orderId or {@code null} for none
   */
  public OrderReference2 setOrderId(String orderId) {
    this.orderId = orderId;
    return this;
  }

  /**
   * Returns OrderReference2 so it chains.
   */
  @Override
  public OrderReference2 set(String fieldName, Object value) {
    return (OrderReference2) super.set(fieldName, value);
  }

  @Override
  public OrderReference2 clone() {
    return (OrderReference2) super.clone();
  }

}
