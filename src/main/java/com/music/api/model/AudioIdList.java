/*
 * Wraps a JSON object whose audio_ids key holds a list of strings. It extends GenericJson, so the
 * client library's JSON parser fills the annotated field and keeps any other keys as unknown
 * entries.
 */
package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public final class AudioIdList extends GenericJson
{
    /**
     * setAudioIds stores the list as given, and getAudioIds returns that same reference; it stays
     * null until set or parsed.
     */
    @Key("audio_ids")
    private List<String> audioIds;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public AudioIdList set(String key, Object value)
    {
        return setField(key, value);
    }

    @Override
    public AudioIdList clone()
    {
        return copy();
    }

    public List<String> getAudioIds()
    {
        return audioIds;
    }

    public AudioIdList setAudioIds(List<String> audioIds)
    {
        this.audioIds = audioIds;
        return this;
    }

    public AudioIdList setField(String key, Object value)
    {
        return (AudioIdList) super.set(key, value);
    }

    /**
     * Use super.clone, because clone routes here.
     */
    public AudioIdList copy()
    {
        return (AudioIdList) super.clone();
    }

}
