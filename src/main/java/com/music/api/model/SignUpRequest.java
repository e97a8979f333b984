package com.music.api.model;

/**
 * Model definition for SignUpRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class SignUpRequest extends com.google.api.client.json.GenericJson {

  /**
   * Key with no name uses the field name, so the JSON keys here are email, name and password.
   * Renaming a field renames its key on the wire.
   */
  @com.google.api.client.util.Key
  private String email;
  @com.google.api.client.util.Key
  private String name;
  @com.google.api.client.util.Key
  private String password;
  /**
   * @return value or {@code null} for none
   */
  public String getEmail() {
    return email;
  }

  /**
   * @param email email or {@code null} for none
   */
  public SignUpRequest setEmail(String email) {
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
  public SignUpRequest setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPassword() {
    return password;
  }

  /**
   * @param password password or {@code null} for none
   */
  public SignUpRequest setPassword(String password) {
    this.password = password;
    return this;
  }

  /**
   * Returns SignUpRequest so set calls chain with the typed setters. A name matching no field is
   * kept as an unknown key.
   */
  @Override
  public SignUpRequest set(String fieldName, Object value) {
    return (SignUpRequest) super.set(fieldName, value);
  }

  @Override
  public SignUpRequest clone() {
    return (SignUpRequest) super.clone();
  }

}
