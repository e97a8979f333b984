package com.quabetro.app.jackmic.utils.format;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats durations in seconds for display, and reads the "H:MM:SS.ff" times in ffmpeg's output.
 */
public class DurationFormatter {

    /** "mm:ss" like "01:05", and "h:mm:ss" like "1:01:05" from one hour on. */
    public static String format(long seconds) {
        if (seconds < 3600) {
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d:%02d",
                seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Milliseconds of the time after prefix, e.g. prefix "Duration: " in "Duration: 00:01:02.50,
     * start: 0.000000" gives 62500. Returns -1 when the prefix or a time is missing, as for "N/A".
     */
    public static long parseDuration(String prefix, String line) {
        Matcher matcher = Pattern.compile(
                Pattern.quote(prefix) + "\\s*(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)").matcher(line);
        if (!matcher.find()) return -1;
        long hours = Long.parseLong(matcher.group(1));
        long minutes = Long.parseLong(matcher.group(2));
        double seconds = Double.parseDouble(matcher.group(3));
        return (hours * 3600 + minutes * 60) * 1000 + Math.round(seconds * 1000);
    }
}
