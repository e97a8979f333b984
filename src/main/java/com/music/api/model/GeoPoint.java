/*
 * Maps a JSON object with latitude and longitude numbers onto nullable Double fields, as a
 * GenericJson that the client library reads and writes by the field names.
 */
package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class GeoPoint extends GenericJson
{
    /**
     * No range check is made, so any double, including values outside minus 90 to 90, is stored as
     * given.
     */
    @Key
    private Double latitude;

    @Key
    private Double longitude;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public GeoPoint set(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public GeoPoint clone()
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
        return (GeoPoint) super.set(key, value);
    }

    /**
     * Use super.clone rather than clone, because clone forwards here.
     */
    public GeoPoint copy()
    {
        return (GeoPoint) super.clone();
    }
}
