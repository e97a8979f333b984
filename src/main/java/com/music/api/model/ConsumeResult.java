package com.music.api.model;

/**
 * Model definition for ConsumeResult.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class ConsumeResult extends com.google.api.client.json.GenericJson {

  /**
   * Boxed Boolean: null means the consume_cancelled key was absent, which differs from false.
   * Check with Boolean.TRUE.equals rather than unboxing.
   */
  @com.google.api.client.util.Key("consume_cancelled")
  private Boolean consumeCancelled;

  /**
   * JSON key is order_id, as in OrderLookup.
   */
  @com.google.api.client.util.Key("order_id")
  private String orderId;

  /**
   * @return value or {@code null} for none
   */
  public Boolean getConsumeCancelled() {
    return consumeCancelled;
  }

  /**
   * @param consumeCancelled consumeCancelled or {@code null} for none
   */
  public ConsumeResult setConsumeCancelled(Boolean consumeCancelled) {
    this.consumeCancelled = consumeCancelled;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getOrderId() {
    return orderId;
  }

  /**
   * @param orderId orderId or {@code null} for none
   */
  public ConsumeResult setOrderId(String orderId) {
    this.orderId = orderId;
    return this;
  }

  @Override
  public ConsumeResult set(String fieldName, Object value) {
    return (ConsumeResult) super.set(fieldName, value);
  }

  @Override
  public ConsumeResult clone() {
    return (ConsumeResult) super.clone();
  }

}
