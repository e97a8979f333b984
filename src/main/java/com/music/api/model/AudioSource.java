package com.music.api.model;

/**
 * Model definition for AudioSource.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class AudioSource extends com.google.api.client.json.GenericJson {

  /**
   * JSON key audio_create holds a nested object parsed as Recording. It stays null when the key is
   * absent.
   */
  @com.google.api.client.util.Key("audio_create")
  private Recording audioCreate;

  /**
   * Key takes the field name, so the wire keys are source and url.
   */
  @com.google.api.client.util.Key
  private String source;

  @com.google.api.client.util.Key
  private String url;

  /**
   * @return value or {@code null} for none
   */
  public Recording getAudioCreate() {
    return audioCreate;
  }

  /**
   * @param audioCreate audioCreate or {@code null} for none
   */
  public AudioSource setAudioCreate(Recording audioCreate) {
    this.audioCreate = audioCreate;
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
  public AudioSource setSource(String source) {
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
  public AudioSource setUrl(String url) {
    this.url = url;
    return this;
  }

  @Override
  public AudioSource set(String fieldName, Object value) {
    return (AudioSource) super.set(fieldName, value);
  }

  /**
   * Returns AudioSource so callers need no cast.
   */
  @Override
  public AudioSource clone() {
    return (AudioSource) super.clone();
  }

}
