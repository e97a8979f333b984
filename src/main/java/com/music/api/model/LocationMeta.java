package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

/**
 * Has the same latitude and longitude fields as GeoPoint plus a Long revision. The two classes are
 * not related by type, so one cannot be passed for the other.
 */
public final class LocationMeta extends b_2
{
    @v
    private Double latitude;

    @v
    private Double longitude;

    @com.google.a.a.e.i
    @v
    private Long revision;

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

    public Double getLatitude()
    {
        return latitude;
    }

    public LocationMeta setLatitude(Double latitude)
    {
        this.latitude = latitude;
        return this;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public LocationMeta setLongitude(Double longitude)
    {
        this.longitude = longitude;
        return this;
    }

    public Long getRevision()
    {
        return revision;
    }

    /**
     * The revision is stored as given. Nothing here increments or compares revisions.
     */
    public LocationMeta setRevision(Long revision)
    {
        this.revision = revision;
        return this;
    }

    /**
     * Use super.b, because b and e forward here.
     */
    public LocationMeta setField(String key, Object value)
    {
        return (LocationMeta) super.b(key, value);
    }

    public LocationMeta copy()
    {
        return (LocationMeta) super.g();
    }

}
