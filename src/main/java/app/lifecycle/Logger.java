/*
 * Declares a leveled logging sink keyed by tag. Its levels are android.util.Log's, with a settable
 * threshold through setLevel and getLevel, and isLoggable lets callers test a tag and level before
 * building a message. Each level has a variant with and without a Throwable.
 */
package app.lifecycle;

/**
 * A leveled log sink (levels are android.util.Log's: VERBOSE..ERROR); {@link AndroidLogger} writes to logcat.
 */
public interface Logger {
    void setLevel(int level);

    int getLevel();

    boolean isLoggable(String tag, int level);

    void warn(String tag, String message, Throwable t);

    void warn(String tag, String message);

    void info(String tag, String message, Throwable t);

    void info(String tag, String message);

    void error(String tag, String message, Throwable t);

    void error(String tag, String message);

    void verbose(String tag, String message, Throwable t);

    void verbose(String tag, String message);

    void debug(String tag, String message, Throwable t);

    void debug(String tag, String message);

    void println(int level, String tag, String message);

    /**
     * The extra flag asks for the line to be written without the isLoggable test.
     */
    void println(int level, String tag, String message, boolean ignoreLoggable);
}
