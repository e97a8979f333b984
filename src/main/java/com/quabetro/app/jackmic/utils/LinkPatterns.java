package com.quabetro.app.jackmic.utils;

/**
 * Kinds of shared or copied links.
 */
public class LinkPatterns {

    /**
     * The links AudioImporter.addYoutubeAudio imports: YouTube video links.
     */
    public static class Supported {
        public static boolean matches(String link) {
            return StringUtils.toYoutubeUrl(link) != null;
        }
    }
}
