package com.fenvivio.dronebuddy;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.fenvivio.dronebuddy";
    public static final String BASE_URL = "";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "production";
    public static final String NEWS_API_KEY = "NEWS_API_KEY_PLACEHOLDER";
    public static final int VERSION_CODE = 56;
    public static final String VERSION_NAME = "2.4.6";
    public static final String DARK_API_KEY = "DARK_API_KEY_PLACEHOLDER";
    public static final boolean LOGGING = true;
}
