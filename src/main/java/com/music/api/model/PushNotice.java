package com.music.api.model;

/**
 * Model definition for PushNotice.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class PushNotice extends com.google.api.client.json.GenericJson {

  /**
   * Key has no name, so the JSON key is notification. Its value parses as a Notification2 object.
   */
  @com.google.api.client.util.Key
  private Notification2 notification;

  @com.google.api.client.util.Key
  private String url;

  /**
   * @return value or {@code null} for none
   */
  public Notification2 getNotification() {
    return notification;
  }

  /**
   * @param notification notification or {@code null} for none
   */
  public PushNotice setNotification(Notification2 notification) {
    this.notification = notification;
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
  public PushNotice setUrl(String url) {
    this.url = url;
    return this;
  }

  /**
   * The covariant return keeps the chain typed as PushNotice. Unknown names are stored as extra
   * keys.
   */
  @Override
  public PushNotice set(String fieldName, Object value) {
    return (PushNotice) super.set(fieldName, value);
  }

  @Override
  public PushNotice clone() {
    return (PushNotice) super.clone();
  }

}
