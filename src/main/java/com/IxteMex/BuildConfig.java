package com.IxteMex;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
