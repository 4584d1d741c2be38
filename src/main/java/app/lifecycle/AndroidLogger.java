/*
 * Logger backed by android.util.Log. Each level method passes through isLoggable before writing,
 * and the two-argument forms forward a null Throwable to the three-argument ones. The threshold
 * defaults to Log.INFO and can be changed with setLevel.
 */
package app.lifecycle;

import android.util.Log;

/**
 * A {@link Logger} implementation that delegates to the built in Android logging classes.
 */
public class AndroidLogger implements Logger {
  private int level;

  public AndroidLogger(int level) {
    this.level = level;
  }

  public AndroidLogger() {
    this.level = Log.INFO;
  }

  @Override
  public void setLevel(int level) {
    this.level = level;
  }

  @Override
  public int getLevel() {
    return this.level;
  }

  @Override
  public boolean isLoggable(String tag, int level) {
    // Android's level constants rise with severity, from VERBOSE 2 to ERROR 6. A message passes
    // when it is at or above the threshold, or when Log.isLoggable enables the tag at that level.
    // With the default INFO (4), debug (3) is written only if the tag is enabled for DEBUG.
    return this.level <= level || Log.isLoggable(tag, level);
  }

  @Override
  public void warn(String tag, String message, Throwable t) {
    if (isLoggable(tag, Log.WARN)) {
      Log.w(tag, message, t);
    }
  }

  @Override
  public void warn(String tag, String message) {
    this.warn(tag, message, null);
  }

  @Override
  public void info(String tag, String message, Throwable t) {
    if (isLoggable(tag, Log.INFO)) {
      Log.i(tag, message, t);
    }
  }

  @Override
  public void info(String tag, String message) {
    this.info(tag, message, null);
  }

  @Override
  public void error(String tag, String message, Throwable t) {
    if (isLoggable(tag, Log.ERROR)) {
      Log.e(tag, message, t);
    }
  }

  @Override
  public void error(String tag, String message) {
    this.error(tag, message, null);
  }

  @Override
  public void verbose(String tag, String message, Throwable t) {
    if (isLoggable(tag, Log.VERBOSE)) {
      Log.v(tag, message, t);
    }
  }

  @Override
  public void verbose(String tag, String message) {
    this.verbose(tag, message, null);
  }

  @Override
  public void debug(String tag, String message, Throwable t) {
    if (isLoggable(tag, Log.DEBUG)) {
      Log.d(tag, message, t);
    }
  }

  @Override
  public void debug(String tag, String message) {
    this.debug(tag, message, null);
  }

  @Override
  public void println(int level, String tag, String message) {
    // Passes false, so the threshold and tag checks apply.
    println(level, tag, message, false);
  }

  @Override
  public void println(int level, String tag, String message, boolean ignoreLoggable) {
    if(ignoreLoggable || isLoggable(tag, level)) {
      Log.println(level, tag, message);
    }
  }
}
