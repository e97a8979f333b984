/*
 * Wraps one page of notifications as a list of Notification2 entries bounded by max_id and min_id.
 * Both bounds are Long values carried as JSON strings, so 120 is written as "120".
 */
package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

public final class NotificationPage extends GenericJson
{
    /**
     * Runs once when this class is initialized: Data.nullOf creates and caches the library's null
     * placeholder for Notification2, and the returned value is dropped.
     */
    static
    {
        Data.nullOf(Notification2.class);
    }

    @com.google.api.client.json.JsonString
    @Key("max_id")
    private Long maxId;

    @com.google.api.client.json.JsonString
    @Key("min_id")
    private Long minId;

    /**
     * The list is held by reference; getNotifications returns it as stored, and it is null if the
     * key was absent.
     */
    @Key
    private List<Notification2> notifications;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public NotificationPage set(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public NotificationPage clone()
    {
        return copy();
    }

    public Long getMaxId()
    {
        return maxId;
    }

    public NotificationPage setMaxId(Long maxId)
    {
        this.maxId = maxId;
        return this;
    }

    public Long getMinId()
    {
        return minId;
    }

    public NotificationPage setMinId(Long minId)
    {
        this.minId = minId;
        return this;
    }

    public List<Notification2> getNotifications()
    {
        return notifications;
    }

    public NotificationPage setNotifications(List<Notification2> notifications)
    {
        this.notifications = notifications;
        return this;
    }

    public NotificationPage setField(String key, Object value)
    {
        return (NotificationPage) super.set(key, value);
    }

    public NotificationPage copy()
    {
        return (NotificationPage) super.clone();
    }

}
