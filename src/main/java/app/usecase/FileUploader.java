/*
 * Holds the ChatDao used by the upload tasks and defines the callback they report a file url to.
 */
package app.usecase;

import app.chat.ChatDao;

public class FileUploader {

    public ChatDao remote;
    public FileUploader(ChatDao remote) {
        this.remote = remote;
    }

    public interface UploadCallback {
        void onUploaded(String url);
    }
}
