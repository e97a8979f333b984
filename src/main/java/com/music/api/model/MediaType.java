package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Holds a single media type string. setMediaType stores it without checks and returns this.
 */
public final class MediaType extends GenericJson
{
    @Key("media_type")
    private String mediaType;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public MediaType set(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public MediaType clone()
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
        return (MediaType) super.set(key, value);
    }

    /**
     * Use super.clone, because clone forwards here and would recurse.
     */
    public MediaType copy()
    {
        return (MediaType) super.clone();
    }
}
