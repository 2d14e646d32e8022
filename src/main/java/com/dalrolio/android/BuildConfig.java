package com.dalrolio.android;

/**
 * What the Android build generates for the debug build type. The domains are the backend
 * stand-in on this machine (stubs/backend), whose client credentials these are.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.dalrolio.android";
    public static final String BUILD_TYPE = "debug";
    public static final String CLIENT_ID_DEV = "dalrolio-dev-client";
    public static final String CLIENT_SECRET_DEV = "dalrolio-dev-secret";
    public static final String DOMAIN_DEV = "http://localhost:8089/";
    public static final String CLIENT_ID_STAGING = "dalrolio-dev-client";
    public static final String CLIENT_SECRET_STAGING = "dalrolio-dev-secret";
    public static final String DOMAIN_STAGING = "http://localhost:8089/";
    public static final String CLIENT_ID_PROD = "dalrolio-dev-client";
    public static final String CLIENT_SECRET_PROD = "dalrolio-dev-secret";
    public static final String DOMAIN_PROD = "http://localhost:8089/";
}
