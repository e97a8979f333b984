package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.p;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

public final class Notification2 extends b_2
{
    @v(a = "created_at")
    private p createdAt;

    @com.google.a.a.e.i
    @v
    private Long id;

    /**
     * The annotation key is object, while the Java field is target. Renaming the field does not
     * change the string in the annotation.
     */
    @v(a = "object")
    private AudioTrack target;

    /**
     * receiver and sender share the UserProfile type. The setters store whatever reference is
     * given, so the same profile object may be set in both.
     */
    @v
    private UserProfile receiver;

    @v
    private UserProfile sender;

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

    public p getCreatedAt()
    {
        return createdAt;
    }

    public Notification2 setCreatedAt(p createdAt)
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
     * super.b is required here, because b and e forward to this method.
     */
    public Notification2 setField(String key, Object value)
    {
        return (Notification2) super.b(key, value);
    }

    public Notification2 copy()
    {
        return (Notification2) super.g();
    }

}
