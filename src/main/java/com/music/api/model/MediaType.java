package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

/**
 * Holds a single media type string. setMediaType stores it without checks and returns this.
 */
public final class MediaType extends b_2
{
    @v(a = "media_type")
    private String mediaType;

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

    public String getMediaType()
    {
        return mediaType;
    }

    public MediaType setMediaType(String mediaType)
    {
        this.mediaType = mediaType;
        return this;
    }

    public MediaType setField(String key, Object value)
    {
        return (MediaType) super.b(key, value);
    }

    /**
     * Use super.g, because g, h and clone forward here and would recurse.
     */
    public MediaType copy()
    {
        return (MediaType) super.g();
    }
}
