package com.music.api.model;

/**
 * Model definition for UserProfile.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class UserProfile extends com.google.api.client.json.GenericJson {

  @com.google.api.client.util.Key
  private String email;

  @com.google.api.client.util.Key
  private String name;

  /**
   * Snake_case JSON keys are named explicitly. Fields whose Key has no name use the field name as
   * their key.
   */
  @com.google.api.client.util.Key("profile_image")
  private String profileImage;

  /**
   * JsonString makes the Long travel as a JSON string: a limit of 5000 is written as "5000", and
   * parsing expects that string form.
   */
  @com.google.api.client.json.JsonString
  @com.google.api.client.util.Key("quota_limit")
  private Long quotaLimit;

  /**
   * Uses the same string encoding as quota_limit, so both quota values share one wire format.
   */
  @com.google.api.client.json.JsonString
  @com.google.api.client.util.Key("quota_usage")
  private Long quotaUsage;

  @com.google.api.client.util.Key("user_id")
  private String userId;

  /**
   * @return value or {@code null} for none
   */
  public String getEmail() {
    return email;
  }

  /**
   * @param email email or {@code null} for none
   */
  public UserProfile setEmail(String email) {
    this.email = email;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getName() {
    return name;
  }

  /**
   * @param name name or {@code null} for none
   */
  public UserProfile setName(String name) {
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
  public UserProfile setProfileImage(String profileImage) {
    this.profileImage = profileImage;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getQuotaLimit() {
    return quotaLimit;
  }

  /**
   * @param quotaLimit quotaLimit or {@code null} for none
   */
  public UserProfile setQuotaLimit(Long quotaLimit) {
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
  public UserProfile setQuotaUsage(Long quotaUsage) {
    this.quotaUsage = quotaUsage;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUserId() {
    return userId;
  }

  /**
   * @param userId userId or {@code null} for none
   */
  public UserProfile setUserId(String userId) {
    this.userId = userId;
    return this;
  }

  /**
   * Field lookup uses JSON key names, so set("quota_limit", v) fills quotaLimit, while
   * set("quotaLimit", v) is stored as an unknown key.
   */
  @Override
  public UserProfile set(String fieldName, Object value) {
    return (UserProfile) super.set(fieldName, value);
  }

  /**
   * The cast holds because the copy keeps this object's runtime class.
   */
  @Override
  public UserProfile clone() {
    return (UserProfile) super.clone();
  }

}
