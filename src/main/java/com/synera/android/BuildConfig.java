package com.synera.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hijab.style.fashion";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "islamicClothing";
  public static final int VERSION_CODE = 194;
  public static final String VERSION_NAME = "1.7.4";
}
