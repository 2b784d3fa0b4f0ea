/*
 * Compile-time constants for the SDK: feature flags, version identifiers, a default plugin jar
 * name and a log tag; readers inline them, so changing one needs those readers rebuilt.
 */
package com.zz.sdk2;

public final class ZZSDKConfig {
    public static final boolean DEBUG = false;
    public static final boolean ENCRYPT_PASSWORD = true;
    public static final boolean DEBUG_DEMO = false;
    public static final boolean PLUGIN_MODE = false;
    public static final boolean DEBUG_URL = false;

    public static final String VERSION_NAME = "0.2.10";
    public static final int VERSION_CODE = 15;
    public static final String VERSION_DATE = "20140311";
    public static final String CONFIG_DESC = "";

    public static final String DEFAULT_PLUGIN_NAME = "zzsdk.jar";
    public static final String DEFAULT_TAG = "zz_sdk";
}
