package cc.cd.futbolizinda;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cc.cd.futbolizinda";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.5.0";
  public static final String API_BASE_URL = "https://site-one.example/api/";
  public static final String SHARE_BASE_URL = "https://site-two.example/";
  public static final String SITE_BASE_URL = "https://site-one.example/";
}
