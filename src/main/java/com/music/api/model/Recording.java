package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.p;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

/**
 * Model whose fields are set through the fluent setters or by key through setField. Each setter
 * returns this, so calls can be chained.
 */
public final class Recording extends b_2
{
    @com.google.a.a.e.i
    @v(a = "duration_in_millis")
    private Long durationInMillis;

    @com.google.a.a.e.i
    @v(a = "duration_in_seconds")
    private Long durationInSeconds;

    @v(a = "media_url")
    private String mediaUrl;

    @v(a = "recorded_at")
    private p recordedAt;

    @v
    private String title;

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

    public p getRecordedAt()
    {
        return recordedAt;
    }

    public Recording setRecordedAt(p recordedAt)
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
     * This must call super.b, not b. The b override routes back here, so an unqualified call would
     * recurse until the stack overflows.
     */
    public Recording setField(String key, Object value)
    {
        return (Recording) super.b(key, value);
    }

    /**
     * The same rule as setField applies: use super.g, because g, h and clone all route to this
     * method.
     */
    public Recording copy()
    {
        return (Recording) super.g();
    }

}
