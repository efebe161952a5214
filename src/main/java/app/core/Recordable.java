/*
 * Declares a query for whether recording is active and a call to stop it.
 */
package app.core;

public interface Recordable {
    boolean isRecording();
    void stopRecording();
}
