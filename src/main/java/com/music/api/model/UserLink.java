package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

/**
 * Ties a UserProfile to a separate userId string. The two are set independently, so nothing here
 * makes userId match the profile.
 */
public final class UserLink extends b_2
{
    /**
     * A boxed Boolean that is null when unset. Unboxing that null throws NullPointerException.
     */
    @v
    private Boolean existing;

    @v
    private UserProfile user;

    @v(a = "user_id")
    private String userId;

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

    public Boolean getExisting()
    {
        return existing;
    }

    public UserLink setExisting(Boolean existing)
    {
        this.existing = existing;
        return this;
    }

    public UserProfile getUser()
    {
        return user;
    }

    public UserLink setUser(UserProfile user)
    {
        this.user = user;
        return this;
    }

    public String getUserId()
    {
        return userId;
    }

    public UserLink setUserId(String userId)
    {
        this.userId = userId;
        return this;
    }

    /**
     * super.b is required here, because b and e forward to this method.
     */
    public UserLink setField(String key, Object value)
    {
        return (UserLink) super.b(key, value);
    }

    public UserLink copy()
    {
        return (UserLink) super.g();
    }


}
