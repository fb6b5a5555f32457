package com.calsavik.batterydoctor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calsavik.batterydoctor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20190523;
  public static final String VERSION_NAME = "1.1.4";
}
