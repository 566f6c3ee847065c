package ai.themsp.mspcore;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "ai.themsp.mspcore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "maven";
  public static final String VERSION_NAME = "2.14.1-examplecorp-msp-migration";
}
