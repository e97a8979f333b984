package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

/**
 * Holds a single SKU string. setPlaystoreSku stores the value as given, including null, and
 * returns this.
 */
public final class PlaystoreProduct extends b_2
{
    @v(a = "playstore_sku")
    private String playstoreSku;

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
        return (PlaystoreProduct) super.b(key, value);
    }

    /**
     * This calls super.g rather than g, h or clone, because all three route here and would loop.
     */
    public PlaystoreProduct copy()
    {
        return (PlaystoreProduct) super.g();
    }
}
