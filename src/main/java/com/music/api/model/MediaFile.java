package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Pairs a media URL with its mimetype. Each is set independently, so nothing keeps them
 * consistent.
 */
public final class MediaFile extends GenericJson
{
    @Key("media_url")
    private String mediaUrl;

    @Key
    private String mimetype;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public MediaFile set(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public MediaFile clone()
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
     * super.set is needed because set forwards here. The cast throws ClassCastException on any
     * result that is not a MediaFile.
     */
    public MediaFile setField(String key, Object value)
    {
        return (MediaFile) super.set(key, value);
    }

    public MediaFile copy()
    {
        return (MediaFile) super.clone();
    }
}
