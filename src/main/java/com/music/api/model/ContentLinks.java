package com.music.api.model;

/**
 * Model definition for ContentLinks.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class ContentLinks extends com.google.api.client.json.GenericJson {

  /**
   * Only this key needs an explicit name, content_url. The keys source and url come from their
   * field names.
   */
  @com.google.api.client.util.Key("content_url")
  private String contentUrl;

  @com.google.api.client.util.Key
  private String source;

  @com.google.api.client.util.Key
  private String url;

  /**
   * @return value or {@code null} for none
   */
  public String getContentUrl() {
    return contentUrl;
  }

  /**
   * @param contentUrl contentUrl or {@code null} for none
   */
  public ContentLinks setContentUrl(String contentUrl) {
    this.contentUrl = contentUrl;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getSource() {
    return source;
  }

  /**
   * @param source source or {@code null} for none
   */
  public ContentLinks setSource(String source) {
    this.source = source;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUrl() {
    return url;
  }

  /**
   * @param url url or {@code null} for none
   */
  public ContentLinks setUrl(String url) {
    this.url = url;
    return this;
  }

  /**
   * Returns ContentLinks so it chains with the typed setters. set("content_url", v) fills
   * contentUrl; other unmatched names are kept as unknown keys.
   */
  @Override
  public ContentLinks set(String fieldName, Object value) {
    return (ContentLinks) super.set(fieldName, value);
  }

  @Override
  public ContentLinks clone() {
    return (ContentLinks) super.clone();
  }

}
