package com.music.api.model;

/**
 * Model definition for AvatarInfo.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class AvatarInfo extends com.google.api.client.json.GenericJson {

  /**
   * The JSON key is photo_url. Renaming the field leaves the wire format unchanged, but changing
   * this string breaks parsing.
   */
  @com.google.api.client.util.Key("photo_url")
  private String photoUrl;

  /**
   * @return value or {@code null} for none
   */
  public String getPhotoUrl() {
    return photoUrl;
  }

  /**
   * @param photoUrl photoUrl or {@code null} for none
   */
  public AvatarInfo setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;
    return this;
  }

  @Override
  public AvatarInfo set(String fieldName, Object value) {
    return (AvatarInfo) super.set(fieldName, value);
  }

  @Override
  public AvatarInfo clone() {
    return (AvatarInfo) super.clone();
  }

}
