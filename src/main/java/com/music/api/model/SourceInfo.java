package com.music.api.model;

/**
 * Model definition for SourceInfo.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class SourceInfo extends com.google.api.client.json.GenericJson {

  /**
   * Key has no name, so the JSON key is source. It is tied to the field name, so renaming the
   * field changes the wire format.
   */
  @com.google.api.client.util.Key
  private String source;

  /**
   * @return value or {@code null} for none
   */
  public String getSource() {
    return source;
  }

  /**
   * @param source source or {@code null} for none
   */
  public SourceInfo setSource(String source) {
    this.source = source;
    return this;
  }

  @Override
  public SourceInfo set(String fieldName, Object value) {
    return (SourceInfo) super.set(fieldName, value);
  }

  @Override
  public SourceInfo clone() {
    return (SourceInfo) super.clone();
  }

}
