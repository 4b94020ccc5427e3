package com.galdavik;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galdavik";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 152;
  public static final String VERSION_NAME = "12.2";
}
