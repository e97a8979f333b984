/*
 * Pairs a latitude and longitude with a revision counter in one JSON object. AudioTrack nests it
 * under its meta key, and the library converts it through the annotated fields.
 */
package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class LocationMeta extends GenericJson
{
    @Key
    private Double latitude;

    @Key
    private Double longitude;

    /**
     * The revision Long is carried as a JSON string, so revision 7 is written as "7"; the
     * JsonString annotation lets parsing accept that quoted form.
     */
    @com.google.api.client.json.JsonString
    @Key
    private Long revision;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public LocationMeta set(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public LocationMeta clone()
    {
        // Returns a library deep copy, so changing the copy's latitude leaves this object
        // unchanged.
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

    public LocationMeta setRevision(Long revision)
    {
        this.revision = revision;
        return this;
    }

    /**
     * Use super.set, because set forwards here.
     */
    public LocationMeta setField(String key, Object value)
    {
        return (LocationMeta) super.set(key, value);
    }

    public LocationMeta copy()
    {
        return (LocationMeta) super.clone();
    }

}
