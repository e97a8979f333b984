package com.music.api.model;

/**
 * Model definition for SourceLink.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class SourceLink extends com.google.api.client.json.GenericJson {

  /**
   * The keys source and url come from the field names and match the same keys in AudioSource and
   * ContentLinks.
   */
  @com.google.api.client.util.Key
  private String source;

  @com.google.api.client.util.Key
  private String url;

  /**
   * @return value or {@code null} for none
   */
  public String getSource() {
    return source;
  }

  /**
   * @param source source or {@code null} for none
   */
  public SourceLink setSource(String source) {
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
  public SourceLink setUrl(String url) {
    this.url = url;
    return this;
  }

  /**
   * Returns SourceLink so calls chain without a cast.
   */
  @Override
  public SourceLink set(String fieldName, Object value) {
    return (SourceLink) super.set(fieldName, value);
  }

  @Override
  public SourceLink clone() {
    return (SourceLink) super.clone();
  }

}
