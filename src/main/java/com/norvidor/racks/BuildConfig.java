package com.norvidor.racks;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
