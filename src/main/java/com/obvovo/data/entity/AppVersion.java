/*
 * Holds two Android version strings, readable through getters and printed one per line by
 * toString.
 */
package com.obvovo.data.entity;

/**
 * App version
 */
public class AppVersion implements BaseEntity {
    /**
     * Nothing in this class assigns these fields, so the getters return null unless the fields are
     * set from outside these methods.
     */
    private String ANDROID_RECOMMENDED_VERSION;
    private String ANDROID_MINOR_VERSION;

    public String getAndroidMinorVersion() {
        return ANDROID_MINOR_VERSION;
    }

    public String getAndroidRecommendedVersion() {
        return ANDROID_RECOMMENDED_VERSION;
    }

    @Override
    public String toString() {
        return "AppVersion{" +
                "\nandroid_recommended_version=" + ANDROID_RECOMMENDED_VERSION +
                "\nandroid_minor_version=" + ANDROID_MINOR_VERSION +
                '\n' +
                '}';
    }
}
