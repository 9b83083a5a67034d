package com.balysv.materialmenu.extras.abc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.balysv.materialmenu.extras.abc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  @Deprecated
  public static final String PACKAGE_NAME = "com.balysv.materialmenu.extras.abc";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.1.1";
}
