package pl.zallatia.android.wapromobile;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "pl.zallatia.android.softlabinwentaryzator";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Softlab";
  public static final int VERSION_CODE = 8800200;
  public static final String VERSION_NAME = "8.80.0.2";
  // Fields from product flavor: Softlab
  public static final String IpHost = "192.168.0.11";
}
