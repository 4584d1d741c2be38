package com.lorlevik.changelog;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorlevik.changelog";
  @Deprecated
  public static final String APPLICATION_ID = "com.lorlevik.changelog";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "iOrder";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
