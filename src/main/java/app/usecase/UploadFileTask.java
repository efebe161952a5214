/*
 * Runnable that passes a file and its UploadCallback to downloadFile on the uploader's ChatDao;
 * SendMessageTask starts it on a new thread.
 */
package app.usecase;

import java.io.File;

public class UploadFileTask implements Runnable {

    public final File file;
    public final FileUploader uploader;
    public final FileUploader.UploadCallback callback;
    public UploadFileTask(FileUploader uploader, File file, FileUploader.UploadCallback callback) {
        this.uploader = uploader;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void run() {
        uploader.remote.downloadFile(file, callback);
    }
}
