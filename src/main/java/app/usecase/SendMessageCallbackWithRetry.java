/*
 * Upload callback that, when given a url, queues a SendMessageTask2 off the main thread on the
 * owner's executor, passing along the captured message data, the url and the retry count.
 */
package app.usecase;

public final class SendMessageCallbackWithRetry implements FileUploader.UploadCallback {
    public final ChatMessageUseCase owner;
    public final long timestamp;
    public final String messageId;
    public final long time;
    public final String text;
    /**
     * Passed unchanged into SendMessageTask2; nothing here counts or decrements it.
     */
    public final int retries;
    public final ChatMessageUseCase.ChatMessageCallback callback;

    @Override
    public final void onUploaded(String url) {
        ChatMessageUseCase owner = this.owner;
        long timestamp = this.timestamp;
        String messageId = this.messageId;
        long time = this.time;
        String text = this.text;
        int retries = this.retries;
        ChatMessageUseCase.ChatMessageCallback messageCallback = this.callback;
        // onUploaded returns once the task is queued, without waiting for it.
        owner.appExecutor.executeOffMainThread(new SendMessageTask2(owner, timestamp, messageId, time, url, text, retries, messageCallback));
    }

    public SendMessageCallbackWithRetry(ChatMessageUseCase messageManager, long timestamp, String messageId, long time, String text, int retries, ChatMessageUseCase.ChatMessageCallback messageCallback) {
        this.owner = messageManager;
        this.timestamp = timestamp;
        this.messageId = messageId;
        this.time = time;
        this.text = text;
        this.retries = retries;
        this.callback = messageCallback;
    }
}
