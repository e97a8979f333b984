/*
 * Builds the generated JackendApi client for the API wrapper classes, aimed at Config.API_URL and
 * named Config.APP_NAME. The session's user id, read once at construction, is sent as a bearer
 * token. When it is non-empty, every getApi call builds a new client whose request initializer
 * adds the Authorization header; otherwise the plain client from the constructor is returned.
 */
package com.quabetro.app.jackmic.api;

import com.music.api.jackend.JackendApi;
import com.quabetro.app.jackmic.Config;
import com.quabetro.app.jackmic.data.UserProfileStore;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

public class ApiClient {

    private final String accessToken;

    private JackendApi api;

    public ApiClient(UserProfileStore session) {
        // Read once, so a later change in the session is not seen by this instance; it must not be
        // null because getApi calls length() on it.
        this.accessToken = session.getUserId();
        this.api = newBuilder().build();
    }

    private static JackendApi.Builder newBuilder() {
        return new JackendApi.Builder(new com.google.api.client.http.javanet.NetHttpTransport(), new com.google.api.client.json.gson.GsonFactory(), null)
            .setApplicationName(Config.APP_NAME)
            .setRootUrl(Config.API_URL);
    }

    public JackendApi getApi() {
        // With a token, rebuild the client so every request carries a bearer authorization header
        if (accessToken.length() > 0) {

            api = newBuilder()
                .setHttpRequestInitializer(new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest request) {
                        request.setHeaders(request.getHeaders().setAuthorization("Bearer " + accessToken));
                    }
                })
                .build();
        }
        return api;
    }
}
