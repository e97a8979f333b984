/*
 * Describes one notification: a creation time, a numeric id, the AudioTrack it concerns, and the
 * sending and receiving UserProfile objects. NotificationPage holds these in a list, and the
 * client library fills each nested object as its own GenericJson.
 */
package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

public final class Notification2 extends GenericJson
{
    @Key("created_at")
    private DateTime createdAt;

    /**
     * The id is a JsonString Long, so 42 arrives and leaves as "42" rather than as a bare number.
     */
    @com.google.api.client.json.JsonString
    @Key
    private Long id;

    /**
     * The JSON key is object while the Java field is target. set("object", v) updates this field,
     * but set("target", v) goes to the unknown-key map.
     */
    @Key("object")
    private AudioTrack target;

    @Key
    private UserProfile receiver;

    @Key
    private UserProfile sender;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public Notification2 set(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public Notification2 clone()
    {
        return copy();
    }

    public DateTime getCreatedAt()
    {
        return createdAt;
    }

    public Notification2 setCreatedAt(DateTime createdAt)
    {
        this.createdAt = createdAt;
        return this;
    }

    public Long getId()
    {
        return id;
    }

    public Notification2 setId(Long id)
    {
        this.id = id;
        return this;
    }

    public AudioTrack getTarget()
    {
        return target;
    }

    public Notification2 setTarget(AudioTrack target)
    {
        this.target = target;
        return this;
    }

    public UserProfile getReceiver()
    {
        return receiver;
    }

    public Notification2 setReceiver(UserProfile receiver)
    {
        this.receiver = receiver;
        return this;
    }

    public UserProfile getSender()
    {
        return sender;
    }

    public Notification2 setSender(UserProfile sender)
    {
        this.sender = sender;
        return this;
    }

    /**
     * super.set is required here, because set forwards to this method.
     */
    public Notification2 setField(String key, Object value)
    {
        return (Notification2) super.set(key, value);
    }

    public Notification2 copy()
    {
        return (Notification2) super.clone();
    }

}
