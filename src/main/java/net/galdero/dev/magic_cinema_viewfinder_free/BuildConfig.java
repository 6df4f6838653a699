package net.galdero.dev.magic_cinema_viewfinder_free;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "net.galdero.filmviewfinder";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "film";
  public static final int VERSION_CODE = 194;
  public static final String VERSION_NAME = "3.10.0";
}
