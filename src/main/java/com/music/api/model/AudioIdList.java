package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

import java.util.List;

public final class AudioIdList extends b_2
{
    @v(a = "audio_ids")
    private List<String> audioIds;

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

    public List<String> getAudioIds()
    {
        return audioIds;
    }

    /**
     * This stores the given list itself, not a copy, so the caller and this object share it. A
     * null argument is stored as null.
     */
    public AudioIdList setAudioIds(List<String> audioIds)
    {
        this.audioIds = audioIds;
        return this;
    }

    public AudioIdList setField(String key, Object value)
    {
        return (AudioIdList) super.b(key, value);
    }

    /**
     * Use super.g, because g, h and clone all route here.
     */
    public AudioIdList copy()
    {
        return (AudioIdList) super.g();
    }

}
