package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.n;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

import java.util.List;

public final class NotificationPage extends b_2
{
    /**
     * This runs once when the class is initialized, so it happens before any NotificationPage is
     * constructed or its list is used.
     */
    static
    {
        n.a(Notification2.class);
    }

    @com.google.a.a.e.i
    @v(a = "max_id")
    private Long maxId;

    @com.google.a.a.e.i
    @v(a = "min_id")
    private Long minId;

    @v
    private List<Notification2> notifications;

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

    public Long getMaxId()
    {
        return maxId;
    }

    /**
     * maxId and minId are set separately, and nothing here checks that minId is at most maxId.
     */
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

    /**
     * This keeps the caller's list reference, so later changes to that list show up through
     * getNotifications.
     */
    public NotificationPage setNotifications(List<Notification2> notifications)
    {
        this.notifications = notifications;
        return this;
    }

    public NotificationPage setField(String key, Object value)
    {
        return (NotificationPage) super.b(key, value);
    }

    public NotificationPage copy()
    {
        return (NotificationPage) super.g();
    }

}
