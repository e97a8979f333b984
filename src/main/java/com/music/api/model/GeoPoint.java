package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

/**
 * Latitude and longitude are boxed Doubles. Either may be null, and the setters take any value
 * without a range check.
 */
public final class GeoPoint extends b_2
{
    @v
    private Double latitude;

    @v
    private Double longitude;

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

    public GeoPoint setLatitude(Double latitude)
    {
        this.latitude = latitude;
        return this;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public GeoPoint setLongitude(Double longitude)
    {
        this.longitude = longitude;
        return this;
    }

    public GeoPoint setField(String key, Object value)
    {
        return (GeoPoint) super.b(key, value);
    }

    /**
     * Use super.g rather than g, h or clone, because all three forward here.
     */
    public GeoPoint copy()
    {
        return (GeoPoint) super.g();
    }
}
