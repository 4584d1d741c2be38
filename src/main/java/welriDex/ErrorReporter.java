/*
 * Contract for logging tagged messages and exceptions with their stack traces.
 */
package welriDex;

public interface ErrorReporter {
    void logMessage(String tag, String message);

    void logException(String message, StackTraceElement[] stackTrace, String tag);
}
