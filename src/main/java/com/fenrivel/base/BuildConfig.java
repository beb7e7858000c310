package com.fenrivel.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "co.tamatem.vipbaloot";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vipbaloot";
  public static final int VERSION_CODE = 21061;
  public static final String VERSION_NAME = "3.7.4.61";
  public static final String ENVIRONMENT = "production";
}
