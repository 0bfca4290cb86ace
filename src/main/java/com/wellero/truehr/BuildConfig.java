package com.wellero.truehr;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.wellero.truehr";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "inbeta";
    public static final int VERSION_CODE = 170;
    public static final String VERSION_NAME = "1.5b";
}
