package com.quabetro.app.jackmic;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import backend.JackendServer;

/**
 * Starts the backend stand-in on a loopback port before any test runs and points the app's
 * Config.API_URL at it (jackmic.api_url). Its YouTube media folder is jackmic.media_dir.
 */
public class BackendListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws IOException {
        start();
    }

    public static synchronized void start() throws IOException {
        if (System.getProperty("jackmic.api_url") != null) return;
        File media = Files.createTempDirectory("jackmic-media").toFile();
        JackendServer server = JackendServer.start(0, media);
        System.setProperty("jackmic.media_dir", media.getAbsolutePath());
        System.setProperty("jackmic.api_url", server.getBaseUrl() + "/_ah/api");
    }
}
