/*
 * Upload callback that, once a url arrives, queues a LoadMessageTask on the owner's executor off
 * the main thread, carrying the message data captured at construction plus the url.
 */
package app.usecase;

public final class SendMessageCallback implements FileUploader.UploadCallback {
    public final ChatMessageUseCase owner;
    public final long timestamp;
    public final String messageId;
    public final long time;
    public final String text;
    public final ChatMessageUseCase.ChatMessageCallback callback;

    @Override
    public final void onUploaded(String url) {
        ChatMessageUseCase owner = this.owner;
        long timestamp = this.timestamp;
        String messageId = this.messageId;
        long time = this.time;
        String text = this.text;
        ChatMessageUseCase.ChatMessageCallback messageCallback = this.callback;
        // The uploader's thread only hands off, and the follow-up work runs on the executor. The
        // time field holds the saved message id that SendMessageTask passes in.
        owner.appExecutor.executeOffMainThread(new LoadMessageTask(owner, timestamp, messageId, time, url, text, messageCallback));
    }

    public SendMessageCallback(ChatMessageUseCase messageManager, long timestamp, String messageId, long time, String text, ChatMessageUseCase.ChatMessageCallback messageCallback) {
        this.owner = messageManager;
        this.timestamp = timestamp;
        this.messageId = messageId;
        this.time = time;
        this.text = text;
        this.callback = messageCallback;
    }
}
