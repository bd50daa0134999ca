package com.gallabex.caroline.companion;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.gallabex.caroline.companion";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 29848457;
    public static final String VERSION_NAME = "202610012217";
}
