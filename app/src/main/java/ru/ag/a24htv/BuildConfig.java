package ru.ag.a24htv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "ru.ag.okstv24htv";
  public static final String BUILD_TYPE = "release_oks_tv";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 334;
  public static final String VERSION_NAME = "2.8 (334)";
}
