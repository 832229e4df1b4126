package nl.alvinor.socie;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "nl.alvinor.socie.bapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bapp";
  public static final int VERSION_CODE = 266;
  public static final String VERSION_NAME = "4.4.0";
  public static final String API_URL = "https://api.clubapp.example/";
  public static final String SERVER = "PRODUCTIE";
}
