package app.usecase;

/**
 * Same as SendMessageCallback, except that a retry count is carried on to SendMessageTask2.
 */
public final class SendMessageCallbackWithRetry implements FileUploader.UploadCallback {
    public final MessageManager owner;
    public final long timestamp;
    public final String messageId;
    public final long time;
    public final String text;
    public final int retries;
    public final MessageManager.MessageCallback callback;

    @Override
    public final void onUploaded(String url) {
        MessageManager owner = this.owner;
        long timestamp = this.timestamp;
        String messageId = this.messageId;
        long time = this.time;
        String text = this.text;
        int retries = this.retries;
        MessageManager.MessageCallback messageCallback = this.callback;
        // Continues off the main thread with the uploaded URL. retries is passed on unchanged and
        // is not altered here.
        owner.appExecutor.executeOffMainThread(new SendMessageTask2(owner, timestamp, messageId, time, url, text, retries, messageCallback));
    }

    /**
     * time is the local row id, passed through unchanged.
     */
    public SendMessageCallbackWithRetry(MessageManager messageManager, long timestamp, String messageId, long time, String text, int retries, MessageManager.MessageCallback messageCallback) {
        this.owner = messageManager;
        this.timestamp = timestamp;
        this.messageId = messageId;
        this.time = time;
        this.text = text;
        this.retries = retries;
        this.callback = messageCallback;
    }
}
