/*
 * Checks one request of the Jackend client against an in-process HTTP server: the server records
 * the method and URI it receives and answers with fixed JSON, and the test asserts that the audio
 * id went into the query string and that a string-encoded number and an RFC 3339 time were parsed
 * into a Long and epoch milliseconds.
 */
package com.music.api.jackend;

import static org.junit.Assert.assertEquals;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.music.api.model.AudioTrack;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class JackendApiTest {

    @Test
    public void getSendsIdInQueryAndParsesStringLongAndDateTime() throws Exception {
        // A one-slot array lets the anonymous handler hand the seen request out to the test
        // thread.
        final String[] seen = new String[1];
        // Port 0 makes the system pick a free loopback port, read back below to build the root
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                seen[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI();
                // The duration is sent as the string "3000", so the test checks that the client
                // converts it to a Long rather than passing text through.
                byte[] body = ("{\"audio_id\":\"42\",\"duration_in_millis\":\"3000\","
                        + "\"recorded_at\":\"2020-01-02T03:04:05.000Z\"}").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            // A null request initializer means no extra headers or credentials are added to the
            // request.
            JackendApi api = new JackendApi.Builder(new NetHttpTransport(), new GsonFactory(), null)
                    .setRootUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                    .build();
            AudioTrack track = api.audio().get("42").execute();

            assertEquals("GET /jackend/v1/audio?audio_id=42", seen[0]);
            assertEquals(Long.valueOf(3000), track.getDurationInMillis());
            // 2020-01-02T03:04:05Z is 18263 days plus 3 h 4 min 5 s after the epoch, which is
            // 1577934245 s, or 1577934245000 ms.
            assertEquals(1577934245000L, track.getRecordedAt().getValue());
        } finally {
            // Stops with no grace delay and always runs, so a failed assertion does not leave the
            // server bound.
            server.stop(0);
        }
    }
}
