/*
 * Groups a title with two flags in one JSON object, for the client library to read or write
 * through the annotated keys.
 */
package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class ShareSettings extends GenericJson
{
    /**
     * Each flag is a Boolean wrapper, so it has three states: true, false, and null when the key
     * is absent. A null field is left out when the object is written as JSON.
     */
    @Key("delete_location")
    private Boolean deleteLocation;

    @Key("is_sharable")
    private Boolean isSharable;

    @Key
    private String title;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public ShareSettings set(String key, Object value)
    {
        // A key like title sets the field; a misspelled key is not an error and is stored among
        // the unknown keys.
        return setField(key, value);
    }

    @Override
    public ShareSettings clone()
    {
        return copy();
    }

    public Boolean getDeleteLocation()
    {
        return deleteLocation;
    }

    public ShareSettings setDeleteLocation(Boolean deleteLocation)
    {
        this.deleteLocation = deleteLocation;
        return this;
    }

    public Boolean getIsSharable()
    {
        return isSharable;
    }

    public ShareSettings setIsSharable(Boolean isSharable)
    {
        this.isSharable = isSharable;
        return this;
    }

    public String getTitle()
    {
        return title;
    }

    public ShareSettings setTitle(String title)
    {
        this.title = title;
        return this;
    }

    /**
     * Use super.set, not set, because set forwards here.
     */
    public ShareSettings setField(String key, Object value)
    {
        return (ShareSettings) super.set(key, value);
    }

    public ShareSettings copy()
    {
        return (ShareSettings) super.clone();
    }
}
