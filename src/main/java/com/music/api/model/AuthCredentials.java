package com.music.api.model;

import com.google.a.a.e.b_2;
import com.google.a.a.h.s;
import com.google.a.a.h.v;

/**
 * Holds an access token, an auth method name and an identifier. All three are plain strings stored
 * exactly as given, and none is checked or combined here.
 */
public final class AuthCredentials extends b_2
{
    @v(a = "access_token")
    private String accessToken;

    @v(a = "auth_method")
    private String authMethod;

    @v
    private String identifier;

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

    public String getAccessToken()
    {
        return accessToken;
    }

    /**
     * This replaces any earlier token. Passing null clears it.
     */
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
     * Use super.b, not b or e, because both forward here.
     */
    public AuthCredentials setField(String key, Object value)
    {
        return (AuthCredentials) super.b(key, value);
    }

    public AuthCredentials copy()
    {
        return (AuthCredentials) super.g();
    }
}
