package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

/**
 * Pairs a media URL with its mimetype. Each is set independently, so nothing keeps them
 * consistent.
 */
public final class MediaFile extends b_2
{
    @v(a = "media_url")
    private String mediaUrl;

    @v
    private String mimetype;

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

    public String getMediaUrl()
    {
        return mediaUrl;
    }

    public MediaFile setMediaUrl(String mediaUrl)
    {
        this.mediaUrl = mediaUrl;
        return this;
    }

    public String getMimetype()
    {
        return mimetype;
    }

    public MediaFile setMimetype(String mimetype)
    {
        this.mimetype = mimetype;
        return this;
    }

    /**
     * super.b is needed because b and e forward here. The cast throws ClassCastException on any
     * result that is not a MediaFile.
     */
    public MediaFile setField(String key, Object value)
    {
        return (MediaFile) super.b(key, value);
    }

    public MediaFile copy()
    {
        return (MediaFile) super.g();
    }
}
