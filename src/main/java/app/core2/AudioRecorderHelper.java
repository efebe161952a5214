/*
 * Builds a timestamped output path in the app's private files directory, logs recorder error and
 * info callbacks, and tears down the recorder held in the recorder field. Call prepareOutputFile
 * before recording so that stopRecording returns a fresh path. stopRecording clears the field, so
 * a second call returns null.
 */
package app.core2;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

import app.logging.Logger2;

public class AudioRecorderHelper {


    /*
     *  Output file: <filesDir>/AudioRecorder/<timestamp>.m4c
     */

    public final Context context;
    public final Logger2 logger;

    public MediaRecorder recorder = null;
    public String outputPath;

    public AudioRecorderHelper(Context context, Logger2 logger) {
        this.context = context;
        this.logger = logger;
    }

    public final void prepareOutputFile() {
        String path = context.getFilesDir().getPath();
        File cacheDir = new File(path, "AudioRecorder");

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // The file is named by the current time in milliseconds, so two calls in the same
        // millisecond produce the same path.
        outputPath = cacheDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".m4c";
    }

    public MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mediaRecorder, int i, int i1) {
            logger.trace("RecordAudioHelper", "Error: " + i + ", " + i1);
        }
    };

    public MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {
            logger.trace("RecordAudioHelper", "Warning: " + i + ", " + i1);
        }
    };

    public String stopRecording() {
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when no valid data was recorded; it is ignored so
                // that reset and release still free the recorder.
                recorder.stop();
            } catch (RuntimeException e) {
            }
            recorder.reset();
            recorder.release();
            recorder = null;

            return outputPath;
        } else {
            return null;
        }
    }
}
