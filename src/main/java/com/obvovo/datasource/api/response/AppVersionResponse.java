/*
 * Exposes two version strings through getters whose names differ from the upper-case fields they
 * return; no versions are compared here.
 */
package com.obvovo.datasource.api.response;

public class AppVersionResponse {

    private String ANDROID_RECOMMENDED_VERSION;
    private String ANDROID_MINOR_VERSION;

    public String get_recommended_version() {
        return ANDROID_RECOMMENDED_VERSION;
    }

    public String get_minor_version() {
        return ANDROID_MINOR_VERSION;
    }
}
