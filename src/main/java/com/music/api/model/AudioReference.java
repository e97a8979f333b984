package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

/**
 * Carries one audio id string. setAudioId accepts null and returns this.
 */
public final class AudioReference extends b_2
{
    @v(a = "audio_id")
    private String audioId;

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

    public String getAudioId()
    {
        return audioId;
    }

    public AudioReference setAudioId(String audioId)
    {
        this.audioId = audioId;
        return this;
    }

    public AudioReference setField(String key, Object value)
    {
        return (AudioReference) super.b(key, value);
    }

    /**
     * This uses super.g because g, h and clone route here and would otherwise loop.
     */
    public AudioReference copy()
    {
        return (AudioReference) super.g();
    }
}
