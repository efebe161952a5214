/*
 * Receives the url of a finished upload and starts sending the matching chat attachment. The
 * constructor captures the manager, chat id, message id, duration and a type code. onUploaded uses
 * that type code to choose which sender class receives the url.
 */
package app.chat2;

import app.usecase.FileUploader;

public final class ChatMessageCallback implements FileUploader.UploadCallback {
    public final String chatId;
    public final String chatMessageId;
    public final FirebaseChatManager manager;

    public final int duration;

	@Override
	public final void onUploaded(java.lang.String url) {
		// Type 0 builds an ImageAttachmentSender. Every other value, negatives included, falls to
		// the AudioAttachmentSender branch.
		switch (type) {
			case 0:
                FirebaseChatManager manager = this.manager;
                java.lang.String chatMessageId = this.chatMessageId;
                java.lang.String chatId = this.chatId;
                int duration = this.duration;
                // The uploaded url is handed on together with the ids and duration captured at
                // construction. The send runs through the manager's executor, off the main thread.
                manager.getAppExecutor().executeOffMainThread(new ImageAttachmentSender(manager, chatMessageId, url, chatId, duration));
				return;
			default:
                FirebaseChatManager manager0 = this.manager;
                java.lang.String chatMessageId0 = this.chatMessageId;
                java.lang.String chatId0 = this.chatId;
                int duration0 = this.duration;
                manager0.getAppExecutor().executeOffMainThread(new AudioAttachmentSender(manager0, chatMessageId0, url, chatId0, duration0));
		}
	}

	public ChatMessageCallback(FirebaseChatManager manager, java.lang.String chatMessageId, java.lang.String chatId, int duration, int type) {
		this.type = type;
		this.manager = manager;
		this.chatMessageId = chatMessageId;
		this.chatId = chatId;
		this.duration = duration;
	}

	/**
	 * Selects the branch in onUploaded. Only 0 is treated specially.
	 */
	public final int type;
}
