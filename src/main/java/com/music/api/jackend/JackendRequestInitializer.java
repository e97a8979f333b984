package com.music.api.jackend;

/**
 * Jackend request initializer, the type {@link JackendApi.Builder#setJackendRequestInitializer}
 * takes.
 *
 * <p> It is applied to each new request as it is created; a subclass may override
 * {@code initializeJsonRequest} to set parameters on it. </p>
 */
public class JackendRequestInitializer extends com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer {
}
