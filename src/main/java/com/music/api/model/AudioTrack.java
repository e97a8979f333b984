/*
 * Maps one track JSON object onto typed fields through the @Key names, with UserProfile nested
 * under author and LocationMeta under meta, so each parses as its own GenericJson. Each setter
 * returns this, so callers can chain them. The generic set and clone overrides funnel into
 * setField and copy, so their results keep the AudioTrack type.
 */
package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

/**
 * The fullest track model, holding ids, an author profile, two durations, a sharing flag, two
 * URLs, location meta, a mimetype, and the DateTime fields recordedAt and uploadedAt. All fields
 * start null.
 */
public final class AudioTrack extends GenericJson
{
    @Key("audio_id")
    private String audioId;

    /**
     * A Key with no name uses the field name, so this maps to the author key.
     */
    @Key
    private UserProfile author;

    /**
     * JsonString makes the long travel as a quoted JSON string, so a value of 1500 is written as
     * "1500" and read back from that form.
     */
    @com.google.api.client.json.JsonString
    @Key("duration_in_millis")
    private Long durationInMillis;

    /**
     * Kept apart from the millis field and not derived from it; nothing here checks that, say,
     * 90000 millis matches 90 seconds.
     */
    @com.google.api.client.json.JsonString
    @Key("duration_in_seconds")
    private Long durationInSeconds;

    /**
     * A Boolean wrapper, so an absent key leaves null, which is distinct from false.
     */
    @Key("is_sharable")
    private Boolean isSharable;

    @Key("media_url")
    private String mediaUrl;

    @Key
    private LocationMeta meta;

    @Key
    private String mimetype;

    @Key("public_url")
    private String publicUrl;

    /**
     * The library writes and reads DateTime values as RFC 3339 text.
     */
    @Key("recorded_at")
    private DateTime recordedAt;

    @Key
    private String title;

    @Key("uploaded_at")
    private DateTime uploadedAt;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public AudioTrack set(String key, Object value)
    {
        // A key that matches an annotated name, such as title, updates that field; any other key
        // lands in the unknown-key map.
        return setField(key, value);
    }

    @Override
    public AudioTrack clone()
    {
        // GenericData's deep copy makes the copy, so the nested author and meta objects are copied
        // too.
        return copy();
    }

    public String getAudioId()
    {
        return audioId;
    }

    public AudioTrack setAudioId(String audioId)
    {
        this.audioId = audioId;
        return this;
    }

    public UserProfile getAuthor()
    {
        return author;
    }

    public AudioTrack setAuthor(UserProfile author)
    {
        this.author = author;
        return this;
    }

    public Long getDurationInMillis()
    {
        return durationInMillis;
    }

    public AudioTrack setDurationInMillis(Long durationInMillis)
    {
        this.durationInMillis = durationInMillis;
        return this;
    }

    public Long getDurationInSeconds()
    {
        return durationInSeconds;
    }

    public AudioTrack setDurationInSeconds(Long durationInSeconds)
    {
        this.durationInSeconds = durationInSeconds;
        return this;
    }

    public Boolean getIsSharable()
    {
        return isSharable;
    }

    public AudioTrack setIsSharable(Boolean isSharable)
    {
        this.isSharable = isSharable;
        return this;
    }

    public String getMediaUrl()
    {
        return mediaUrl;
    }

    public AudioTrack setMediaUrl(String mediaUrl)
    {
        this.mediaUrl = mediaUrl;
        return this;
    }

    public LocationMeta getMeta()
    {
        return meta;
    }

    public AudioTrack setMeta(LocationMeta meta)
    {
        this.meta = meta;
        return this;
    }

    public String getMimetype()
    {
        return mimetype;
    }

    public AudioTrack setMimetype(String mimetype)
    {
        this.mimetype = mimetype;
        return this;
    }

    public String getPublicUrl()
    {
        return publicUrl;
    }

    public AudioTrack setPublicUrl(String publicUrl)
    {
        this.publicUrl = publicUrl;
        return this;
    }

    public DateTime getRecordedAt()
    {
        return recordedAt;
    }

    public AudioTrack setRecordedAt(DateTime recordedAt)
    {
        this.recordedAt = recordedAt;
        return this;
    }

    public String getTitle()
    {
        return title;
    }

    public AudioTrack setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public DateTime getUploadedAt()
    {
        return uploadedAt;
    }

    public AudioTrack setUploadedAt(DateTime uploadedAt)
    {
        this.uploadedAt = uploadedAt;
        return this;
    }

    /**
     * super.set is required because set forwards here, so calling it would recurse.
     */
    public AudioTrack setField(String key, Object value)
    {
        return (AudioTrack) super.set(key, value);
    }

    /**
     * Likewise, use super.clone, because clone forwards here.
     */
    public AudioTrack copy()
    {
        return (AudioTrack) super.clone();
    }

}
