package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

/**
 * Model whose fields are set through the fluent setters or by key through setField. Each setter
 * returns this, so calls can be chained.
 */
public final class Recording extends GenericJson
{
    @com.google.api.client.json.JsonString
    @Key("duration_in_millis")
    private Long durationInMillis;

    @com.google.api.client.json.JsonString
    @Key("duration_in_seconds")
    private Long durationInSeconds;

    @Key("media_url")
    private String mediaUrl;

    @Key("recorded_at")
    private DateTime recordedAt;

    @Key
    private String title;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public Recording set(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public Recording clone()
    {
        return copy();
    }

    public Long getDurationInMillis()
    {
        return durationInMillis;
    }

    /**
     * This value is stored independently of durationInSeconds. Nothing here keeps the two
     * consistent, so 90000 here can sit beside 60 there.
     */
    public Recording setDurationInMillis(Long durationInMillis)
    {
        this.durationInMillis = durationInMillis;
        return this;
    }

    public Long getDurationInSeconds()
    {
        return durationInSeconds;
    }

    public Recording setDurationInSeconds(Long durationInSeconds)
    {
        this.durationInSeconds = durationInSeconds;
        return this;
    }

    public String getMediaUrl()
    {
        return mediaUrl;
    }

    public Recording setMediaUrl(String mediaUrl)
    {
        this.mediaUrl = mediaUrl;
        return this;
    }

    public DateTime getRecordedAt()
    {
        return recordedAt;
    }

    public Recording setRecordedAt(DateTime recordedAt)
    {
        this.recordedAt = recordedAt;
        return this;
    }

    public String getTitle()
    {
        return title;
    }

    public Recording setTitle(String title)
    {
        this.title = title;
        return this;
    }

    /**
     * This must call super.set, not set. The set override routes back here, so an unqualified call
     * would recurse until the stack overflows.
     */
    public Recording setField(String key, Object value)
    {
        return (Recording) super.set(key, value);
    }

    /**
     * The same rule as setField applies: use super.clone, because clone routes to this
     * method.
     */
    public Recording copy()
    {
        return (Recording) super.clone();
    }

}
