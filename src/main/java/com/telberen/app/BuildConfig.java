package com.telberen.app;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.telberen.app";
  public static final String BUILD_TYPE = "debug";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.1.0";
  public static final String ADMOB_NATIVE_UNIT = "ca-app-pub-0000000000000000/0000000000";
  public static final String BASE_URL = "https://news.example/panel/public/";
  public static final String PREMIUM_PRODUCT_ID = "haber_premium";
}
