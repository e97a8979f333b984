/*
 * Formats byte counts as short US-locale strings in binary units of 1024.
 */
package com.quabetro.app.jackmic.utils;

import java.math.BigDecimal;
import java.util.Locale;

public class FileSizeFormat {
    private static final int KILOBYTE = 1024;
    private static final int MEGABYTE = KILOBYTE * KILOBYTE;
    private static final long GIGABYTE = (long) KILOBYTE * MEGABYTE;

    public static String formatBytes(long bytes) {
        // Each unit uses truncating division: 1,572,864 bytes gives "1 MB" and 500 bytes gives "0
        // KB".
        if (bytes < MEGABYTE) return String.format(Locale.US, "%d KB", bytes / KILOBYTE);
        if (bytes < GIGABYTE) return String.format(Locale.US, "%d MB", bytes / MEGABYTE);
        return String.format(Locale.US, "%d GB", bytes / GIGABYTE);
    }

    public static String formatGigabytes(long bytes, int precision) {
        // Rounds half up to precision decimals, and these are kept as the scale. For example,
        // 1,610,612,736 bytes at precision 2 prints "1.50 GB".
        BigDecimal gigabytes = new BigDecimal(bytes).divide(new BigDecimal(GIGABYTE), precision, BigDecimal.ROUND_HALF_UP);
        return String.format(Locale.US, "%s GB", gigabytes);
    }
}
