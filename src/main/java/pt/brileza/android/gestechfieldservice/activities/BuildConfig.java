package pt.brileza.android.gestechfieldservice.activities;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pt.brileza.android.gestechfieldservice.activities";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "v2021.05.17";
}
