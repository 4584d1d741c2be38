package ptc.sfa.new1;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ptc.sfa.enterprise";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "iOrder";
  public static final int VERSION_CODE = 51907;
  public static final String VERSION_NAME = "5.19.7";
}
