// Stand-in for the OneSignal SDK (com.onesignal:OneSignal is not served). Tags are kept locally
// in SharedPreferences; nothing is sent to OneSignal's servers.
package com.onesignal;

public class OSDeviceState {
    private final String appId;
    private final int tagCount;

    OSDeviceState(String appId, int tagCount) {
        this.appId = appId;
        this.tagCount = tagCount;
    }

    @Override
    public String toString() {
        return "OSDeviceState{appId=" + appId + ", tags=" + tagCount + "}";
    }
}
