package com.music.api.model;

/**
 * Model definition for QuotaInfo.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class QuotaInfo extends com.google.api.client.json.GenericJson {

  /**
   * Both counts travel as JSON strings: a usage of 250 is written as "250". Dropping JsonString
   * changes the wire format to bare numbers.
   */
  @com.google.api.client.json.JsonString
  @com.google.api.client.util.Key("quota_limit")
  private Long quotaLimit;

  @com.google.api.client.json.JsonString
  @com.google.api.client.util.Key("quota_usage")
  private Long quotaUsage;

  /**
   * @return value or {@code null} for none
   */
  public Long getQuotaLimit() {
    return quotaLimit;
  }

  /**
   * @param quotaLimit quotaLimit or {@code null} for none
   */
  public QuotaInfo setQuotaLimit(Long quotaLimit) {
    this.quotaLimit = quotaLimit;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getQuotaUsage() {
    return quotaUsage;
  }

  /**
   * @param quotaUsage quotaUsage or {@code null} for none
   */
  public QuotaInfo setQuotaUsage(Long quotaUsage) {
    this.quotaUsage = quotaUsage;
    return this;
  }

  /**
   * A field left null omits its key when the object is serialized. Unknown names are stored as
   * extra keys.
   */
  @Override
  public QuotaInfo set(String fieldName, Object value) {
    return (QuotaInfo) super.set(fieldName, value);
  }

  @Override
  public QuotaInfo clone() {
    return (QuotaInfo) super.clone();
  }

}
