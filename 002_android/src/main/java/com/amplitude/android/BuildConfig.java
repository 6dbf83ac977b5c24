package com.amplitude.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.amplitude.android";
  public static final String AMPLITUDE_VERSION = "1.14.0";
}
