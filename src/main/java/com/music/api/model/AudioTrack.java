package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.p;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

/**
 * The fullest track model, holding ids, an author profile, two durations, a sharing flag, two
 * URLs, location meta, a mimetype, and the p fields recordedAt and uploadedAt. All fields start
 * null.
 */
public final class AudioTrack extends b_2
{
    @v(a = "audio_id")
    private String audioId;

    @v
    private UserProfile author;

    @com.google.a.a.e.i
    @v(a = "duration_in_millis")
    private Long durationInMillis;

    /**
     * This value is kept separately from durationInMillis. The setters never derive one from the
     * other, so a track may hold 3000 ms and 5 s at once.
     */
    @com.google.a.a.e.i
    @v(a = "duration_in_seconds")
    private Long durationInSeconds;

    /**
     * A boxed Boolean that is null when unset. Using getIsSharable() directly in an if throws
     * NullPointerException on null.
     */
    @v(a = "is_sharable")
    private Boolean isSharable;

    /**
     * mediaUrl and publicUrl are separate fields, each set only by its own setter or by setField.
     */
    @v(a = "media_url")
    private String mediaUrl;

    @v
    private LocationMeta meta;

    @v
    private String mimetype;

    @v(a = "public_url")
    private String publicUrl;

    @v(a = "recorded_at")
    private p recordedAt;

    @v
    private String title;

    @v(a = "uploaded_at")
    private p uploadedAt;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public b_2 b(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public Object clone()
    {
        return copy();
    }

    @Override
    public s e(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public b_2 g()
    {
        return copy();
    }

    @Override
    public s h()
    {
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

    /**
     * This keeps the given UserProfile reference, so later edits to that object show through
     * getAuthor.
     */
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

    public p getRecordedAt()
    {
        return recordedAt;
    }

    public AudioTrack setRecordedAt(p recordedAt)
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

    public p getUploadedAt()
    {
        return uploadedAt;
    }

    public AudioTrack setUploadedAt(p uploadedAt)
    {
        this.uploadedAt = uploadedAt;
        return this;
    }

    /**
     * super.b is required because b and e forward here, so calling them would recurse.
     */
    public AudioTrack setField(String key, Object value)
    {
        return (AudioTrack) super.b(key, value);
    }

    /**
     * Likewise, use super.g, because g, h and clone forward here.
     */
    public AudioTrack copy()
    {
        return (AudioTrack) super.g();
    }

}
