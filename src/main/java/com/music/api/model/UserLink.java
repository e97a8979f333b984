/*
 * Links a user id string to an optional full UserProfile and an existing flag, as a GenericJson
 * that the client library parses with UserProfile nested under user.
 */
package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class UserLink extends GenericJson
{
    @Key
    private Boolean existing;

    /**
     * Nothing ties this profile to userId; the two are stored independently, so they may disagree
     * or either may be null.
     */
    @Key
    private UserProfile user;

    @Key("user_id")
    private String userId;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public UserLink set(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public UserLink clone()
    {
        // The deep copy from copy also duplicates the nested UserProfile, so edits to it stay in
        // the copy.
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
     * super.set is required here, because set forwards to this method.
     */
    public UserLink setField(String key, Object value)
    {
        return (UserLink) super.set(key, value);
    }

    public UserLink copy()
    {
        return (UserLink) super.clone();
    }


}
