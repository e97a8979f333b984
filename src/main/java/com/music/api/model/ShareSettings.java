package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

public final class ShareSettings extends b_2
{
    /**
     * Both flags are boxed. Null means never set, and unboxing null into boolean throws
     * NullPointerException.
     */
    @v(a = "delete_location")
    private Boolean deleteLocation;

    /**
     * The field keeps its is prefix, so the accessors are getIsSharable and setIsSharable.
     */
    @v(a = "is_sharable")
    private Boolean isSharable;

    @v
    private String title;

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
     * Use super.b, not b or e, because both forward here.
     */
    public ShareSettings setField(String key, Object value)
    {
        return (ShareSettings) super.b(key, value);
    }

    public ShareSettings copy()
    {
        return (ShareSettings) super.g();
    }
}
