package com.misalix.farthur;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
