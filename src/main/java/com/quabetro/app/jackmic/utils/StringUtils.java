package com.quabetro.app.jackmic.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern URL = Pattern.compile("https?://\\S+", Pattern.CASE_INSENSITIVE);
    // The 11-character video id of (www., m.)youtube.com/watch?v= and youtu.be/ links.
    private static final Pattern YOUTUBE_ID =
            Pattern.compile("(?:youtube\\.com/watch\\?(?:\\S*&)?v=|youtu\\.be/)([\\w-]{11})");

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * The first http or https URL in text, up to the next white space, or null when there is none.
     */
    public static String extractUrl(String text) {
        if (text == null) return null;
        Matcher matcher = URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * The canonical watch link of a YouTube link, e.g. "https://youtu.be/abcdefghijk?t=5" gives
     * "https://www.youtube.com/watch?v=abcdefghijk". Returns null for any other text.
     */
    public static String toYoutubeUrl(String link) {
        Matcher matcher = YOUTUBE_ID.matcher(link);
        return matcher.find() ? "https://www.youtube.com/watch?v=" + matcher.group(1) : null;
    }
}
