/*
 * Holds a credential JSON object as three strings mapped to snake_case keys, as a GenericJson that
 * the client library fills from JSON or writes back out.
 */
package com.music.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class AuthCredentials extends GenericJson
{
    /**
     * Held as plain text in memory and serialized under access_token along with the other fields
     * whenever this object is written as JSON.
     */
    @Key("access_token")
    private String accessToken;

    @Key("auth_method")
    private String authMethod;

    @Key
    private String identifier;

    // Base-class overrides delegate to the typed setField and copy.
    @Override
    public AuthCredentials set(String key, Object value)
    {
        // Routes through setField so the result is typed as AuthCredentials; a key such as
        // access_token updates the matching field.
        return setField(key, value);
    }

    @Override
    public AuthCredentials clone()
    {
        return copy();
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public AuthCredentials setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
        return this;
    }

    public String getAuthMethod()
    {
        return authMethod;
    }

    public AuthCredentials setAuthMethod(String authMethod)
    {
        this.authMethod = authMethod;
        return this;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public AuthCredentials setIdentifier(String identifier)
    {
        this.identifier = identifier;
        return this;
    }

    /**
     * Use super.set, not set, because set forwards here.
     */
    public AuthCredentials setField(String key, Object value)
    {
        return (AuthCredentials) super.set(key, value);
    }

    public AuthCredentials copy()
    {
        return (AuthCredentials) super.clone();
    }
}
