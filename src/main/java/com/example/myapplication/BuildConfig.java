package com.example.myapplication;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String GITHUB_OWNER = "example-owner";

  public static final String GITHUB_REPO = "Vetra";

  public static final String APPLICATION_ID = "com.example.myapplication";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "v3.0.7-Beta";
}
