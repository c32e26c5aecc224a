package br.com.belvizo.patatipatata;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "br.com.belvizo.patatipatata";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.9.12";
  public static final int VERSION_CODE = 86;
}
