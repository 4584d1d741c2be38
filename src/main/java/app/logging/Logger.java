package app.logging;

import android.util.Log;

import java.util.Arrays;

/**
 * The app's static log facade over android.util.Log (tag "SFA").
 * <p>
 * Each method takes a message and optional arguments: when the message holds a '%' format and
 * arguments are given it is formatted with them, otherwise the arguments are appended after it.
 */
public final class Logger {
    private static final String TAG = "SFA";

    private Logger() {
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, text(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, text(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, text(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, text(message, args));
    }

    /** An error with its exception's stack trace. */
    public static void error(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }

    /** A plain (info level) line. */
    public static void log(String message, Object... args) {
        Log.i(TAG, text(message, args));
    }

    static String text(String message, Object... args) {
        String m = String.valueOf(message);
        if (args == null || args.length == 0)
            return m;
        if (m.indexOf('%') >= 0) {
            try {
                return String.format(m, args);
            } catch (java.util.IllegalFormatException e) {
                // fall through: show the message and its arguments as they are
            }
        }
        return args.length == 1 ? m + " " + args[0] : m + " " + Arrays.toString(args);
    }
}
