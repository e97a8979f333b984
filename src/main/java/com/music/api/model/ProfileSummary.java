package com.music.api.model;

/**
 * Model definition for ProfileSummary.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class ProfileSummary extends com.google.api.client.json.GenericJson {

  /**
   * The keys name and profile_image match those in UserProfile, so the same JSON object parses
   * into either class. Unmatched keys are kept as unknown entries.
   */
  @com.google.api.client.util.Key
  private String name;

  @com.google.api.client.util.Key("profile_image")
  private String profileImage;

  /**
   * @return value or {@code null} for none
   */
  public String getName() {
    return name;
  }

  /**
   * @param name name or {@code null} for none
   */
  public ProfileSummary setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getProfileImage() {
    return profileImage;
  }

  /**
   * @param profileImage profileImage or {@code null} for none
   */
  public ProfileSummary setProfileImage(String profileImage) {
    this.profileImage = profileImage;
    return this;
  }

  /**
   * Returns ProfileSummary so calls chain without a cast.
   */
  @Override
  public ProfileSummary set(String fieldName, Object value) {
    return (ProfileSummary) super.set(fieldName, value);
  }

  @Override
  public ProfileSummary clone() {
    return (ProfileSummary) super.clone();
  }

}
