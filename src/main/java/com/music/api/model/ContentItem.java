package com.music.api.model;

/**
 * Model definition for ContentItem.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class ContentItem extends com.google.api.client.json.GenericJson {

  /**
   * content_url is the JSON key, the same key that ContentLinks uses.
   */
  @com.google.api.client.util.Key("content_url")
  private String contentUrl;

  /**
   * Key has no name, so the JSON key is title.
   */
  @com.google.api.client.util.Key
  private String title;

  /**
   * @return value or {@code null} for none
   */
  public String getContentUrl() {
    return contentUrl;
  }

  /**
   * @param contentUrl contentUrl or {@code null} for none
   */
  public ContentItem setContentUrl(String contentUrl) {
    this.contentUrl = contentUrl;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTitle() {
    return title;
  }

  /**
   * @param title title or {@code null} for none
   */
  public ContentItem setTitle(String title) {
    this.title = title;
    return this;
  }

  @Override
  public ContentItem set(String fieldName, Object value) {
    return (ContentItem) super.set(fieldName, value);
  }

  /**
   * The cast holds because the copy keeps the runtime class ContentItem.
   */
  @Override
  public ContentItem clone() {
    return (ContentItem) super.clone();
  }

}
