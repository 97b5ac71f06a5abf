package com.valtario.easysales;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valtario.easysales";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 78;
  public static final String VERSION_NAME = "2.5.0513";
  public static final String BUILD_DATE = "2020-5-13 14:07:51";
  public static final String GIT_REVISION = "cf67089";
}
