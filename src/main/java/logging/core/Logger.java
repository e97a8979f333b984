/*
 * Static helpers that map the app's log levels onto Timber: log and debug both write at debug
 * level, while both error forms pass any format arguments, and the throwable, to Timber unchanged.
 */
package logging.core;

import timber.log.Timber;

/**
 * The app's logging facade; every call hands on to Timber.
 */
public final class Logger {
    private Logger() {
    }

    public static void log(String message) {
        Timber.d(message);
    }

    public static void debug(String message) {
        Timber.d(message);
    }

    public static void info(String message) {
        Timber.i(message);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }
}
