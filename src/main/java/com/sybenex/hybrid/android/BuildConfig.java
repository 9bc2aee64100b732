package com.sybenex.hybrid.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sybenex.hybrid.android.yukang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yukang";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.1";
  // Fields from product flavor: yukang
  public static final String SERVER = "http://shop.example/index.php?g=Jd&m=Store&a=index&token=YOUR_TOKEN";
}
