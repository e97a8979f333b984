package com.quabetro.app.jackmic.utils.format;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats dates for display in the user's date and time settings, and makes and reads the fixed
 * forms used in file names and in ffmpeg's output.
 */
public class DateFormatter {
    // ffmpeg prints UTC, e.g. "creation_time   : 2016-03-01T10:20:30.000000Z"; older builds put a
    // space instead of the 'T'.
    private static final Pattern CREATION_TIME = Pattern.compile(
            "creation_time\\s*:\\s*(\\d{4}-\\d{2}-\\d{2})[T ](\\d{2}:\\d{2}:\\d{2})");

    private final java.text.DateFormat dateFormat;
    private final java.text.DateFormat timeFormat;

    public DateFormatter(Context context) {
        dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    /** The medium date, a space and the time, e.g. "Mar 1, 2016 10:20 AM". */
    public String format(Date date) {
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }

    /** A file-name-safe local time stamp, e.g. "20160301_102030". */
    public static String formatTimestamp(long millis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
    }

    /** Returns null when the line holds no creation time. */
    public static Date parseCreationTime(String line) {
        Matcher matcher = CREATION_TIME.matcher(line);
        if (!matcher.find()) return null;
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return utc.parse(matcher.group(1) + " " + matcher.group(2));
        } catch (ParseException e) {
            return null;
        }
    }
}
