package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Carries one audio id string. setAudioId accepts null and returns this.
 */
public final class AudioReference extends GenericJson
{
    @Key("audio_id")
    private String audioId;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public AudioReference set(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public AudioReference clone()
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
        return (AudioReference) super.set(key, value);
    }

    /**
     * This uses super.clone because clone routes here and would otherwise loop.
     */
    public AudioReference copy()
    {
        return (AudioReference) super.clone();
    }
}
