package com.music.api.model;

/**
 * Model definition for OrderLookup.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class OrderLookup extends com.google.api.client.json.GenericJson {

  /**
   * JSON key is order_id. Left null, the key is omitted when this object is serialized.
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
  public OrderLookup setOrderId(String orderId) {
    this.orderId = orderId;
    return this;
  }

  @Override
  public OrderLookup set(String fieldName, Object value) {
    return (OrderLookup) super.set(fieldName, value);
  }

  @Override
  public OrderLookup clone() {
    return (OrderLookup) super.clone();
  }

}
