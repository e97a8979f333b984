package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Holds a single SKU string. setPlaystoreSku stores the value as given, including null, and
 * returns this.
 */
public final class PlaystoreProduct extends GenericJson
{
    @Key("playstore_sku")
    private String playstoreSku;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public PlaystoreProduct set(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public PlaystoreProduct clone()
    {
        return copy();
    }

    public String getPlaystoreSku()
    {
        return playstoreSku;
    }

    public PlaystoreProduct setPlaystoreSku(String playstoreSku)
    {
        this.playstoreSku = playstoreSku;
        return this;
    }

    public PlaystoreProduct setField(String key, Object value)
    {
        return (PlaystoreProduct) super.set(key, value);
    }

    /**
     * This calls super.clone rather than clone, because clone routes here and would loop.
     */
    public PlaystoreProduct copy()
    {
        return (PlaystoreProduct) super.clone();
    }
}
