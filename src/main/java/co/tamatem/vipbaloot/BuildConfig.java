package co.tamatem.vipbaloot;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "co.tamatem.vipbaloot";
  public static final String BUILD_TYPE = "release";
  // The app's version; also the extracted bundle's version and the remote config's default app_version.
  public static final String VERSION_NAME = "4.82.1.236";
  public static final String ENVIRONMENT = "production";
}
