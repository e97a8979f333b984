package com.quabetro.app.jackmic;

public final class Config {

  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.quabetro.app.jackmic";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 48;
  public static final String VERSION_NAME = "1.3.1-562";

  /**
   * Passed as the application name to every backend client builder.
   */
  public static final String APP_NAME = "JackMic Production";

  /**
   * Root URL for all backend calls; the system property jackmic.api_url points it elsewhere.
   */
  public static final String API_URL = System.getProperty("jackmic.api_url", "https://api.backend.example/_ah/api");
}
