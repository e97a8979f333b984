package com.music.api.model;

/**
 * Model definition for AudioTrack2.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 *
 */

public final class AudioTrack2 extends com.google.api.client.json.GenericJson {

  /**
   * JSON key is audio_id. The other three fields take their field names as keys.
   */
  @com.google.api.client.util.Key("audio_id")
  private String audioId;

  /**
   * State arrives as a plain string; no set of allowed values is enforced here.
   */
  @com.google.api.client.util.Key
  private String state;

  @com.google.api.client.util.Key
  private String title;

  @com.google.api.client.util.Key
  private String url;

  /**
   * @return value or {@code null} for none
   */
  public String getAudioId() {
    return audioId;
  }

  /**
   * @param audioId audioId or {@code null} for none
   */
  public AudioTrack2 setAudioId(String audioId) {
    this.audioId = audioId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getState() {
    return state;
  }

  /**
   * @param state state or {@code null} for none
   */
  public AudioTrack2 setState(String state) {
    this.state = state;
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
  public AudioTrack2 setTitle(String title) {
    this.title = title;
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
  public AudioTrack2 setUrl(String url) {
    this.url = url;
    return this;
  }

  /**
   * Lookup goes by JSON key, so set("audio_id", v) fills audioId, while set("audioId", v) is
   * stored as an unknown key.
   */
  @Override
  public AudioTrack2 set(String fieldName, Object value) {
    return (AudioTrack2) super.set(fieldName, value);
  }

  @Override
  public AudioTrack2 clone() {
    return (AudioTrack2) super.clone();
  }

}
