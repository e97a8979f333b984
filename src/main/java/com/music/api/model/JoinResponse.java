package com.music.api.model;

/**
 * Model definition for JoinResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class JoinResponse extends com.google.api.client.json.GenericJson {

  /**
   * JSON keys are snake_case while fields are camelCase. The string in Key, not the field name,
   * must match the JSON.
   */
  @com.google.api.client.util.Key("join_result")
  private String joinResult;

  /**
   * Nested object parsed as UserProfile, so its quota values arrive as JSON strings.
   */
  @com.google.api.client.util.Key
  private UserProfile user;

  /**
   * JSON key is user_id, the same key UserProfile uses.
   */
  @com.google.api.client.util.Key("user_id")
  private String userId;

  /**
   * @return value or {@code null} for none
   */
  public String getJoinResult() {
    return joinResult;
  }

  /**
   * @param joinResult joinResult or {@code null} for none
   */
  public JoinResponse setJoinResult(String joinResult) {
    this.joinResult = joinResult;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public UserProfile getUser() {
    return user;
  }

  /**
   * @param user user or {@code null} for none
   */
  public JoinResponse setUser(UserProfile user) {
    this.user = user;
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
  public JoinResponse setUserId(String userId) {
    this.userId = userId;
    return this;
  }

  @Override
  public JoinResponse set(String fieldName, Object value) {
    return (JoinResponse) super.set(fieldName, value);
  }

  @Override
  public JoinResponse clone() {
    return (JoinResponse) super.clone();
  }

}
