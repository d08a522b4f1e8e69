package com.manager.android.idm.download;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
