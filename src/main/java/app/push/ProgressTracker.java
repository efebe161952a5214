/*
 * Holds one lazily created ProgressTracker whose public listener receives progress, error and
 * count callbacks from whoever holds the instance.
 */
package app.push;

public class ProgressTracker {

    public interface ProgressListener {
        void onProgress(int progress, int total);

        void onError(Throwable throwable);

        void onCount(int count);
    }

    public ProgressListener listener;
    public static ProgressTracker instance;

    public static ProgressTracker getInstance() {
        if(instance == null)
            instance = new ProgressTracker();
        return instance;
    }
}
