package com.amplitude.android.plugins;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.amplitude.android.plugins";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
}
