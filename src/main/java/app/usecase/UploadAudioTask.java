/*
 * Runnable that passes a file and its UploadCallback to uploadFile on the uploader's ChatDao; any
 * result reaches the caller only through that callback.
 */
package app.usecase;

import java.io.File;

public class UploadAudioTask implements Runnable {

    public final File file;
    public final FileUploader uploader;
    public final FileUploader.UploadCallback callback;
    public UploadAudioTask(FileUploader uploader, File file, FileUploader.UploadCallback callback) {
        this.uploader = uploader;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void run() {
        uploader.remote.uploadFile(file, callback);
    }
}
