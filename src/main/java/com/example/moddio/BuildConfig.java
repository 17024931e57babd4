package com.example.moddio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.moddio.moddioapp";
  public static final String BUILD_TYPE = "release";
  public static final String MIXPANEL_API_KEY = "YOUR_MIXPANEL_API_KEY";
  public static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "1.1.0";
}
