/*
 * Ends an audio recording for the chat bar, and the constructor flag decides whether the recording
 * is sent or thrown away. Both paths first stop the recorder through the presenter's settings
 * store, which returns the recorded file's path or null. On send, the chat list scrolls to the
 * newest row and a CreateChatMessageTask of type "audio" is queued off the main thread, with an
 * AudioUploadCallback for the result. On cancel, the file is deleted.
 */
package com.obvovo.components;

import app.presenter.AudioUploadCallback;
import app.presenter.ChatPresenter;
import app.ui.ChatBarListener;
import app.ui.ChatFragment;
import app.usecase.ChatMessageUseCase;
import app.usecase.CreateChatMessageTask;

import java.io.File;

public class AttachmentTask implements Runnable {

    public final int mediaType;
    public final boolean start;
    public final ChatBar chatBar;

    public AttachmentTask(ChatBar chatBar, boolean doAction, int mediaType) {
        this.chatBar = chatBar;
        this.start = doAction;
        this.mediaType = mediaType;
    }

    @Override
    public void run() {
        ChatBar.ChatBarCallbacks callback = chatBar.callbacks;
        boolean doAction = start;
        int mediaType = this.mediaType;
        ChatBarListener listener = (ChatBarListener)callback;
        if(doAction) {
            ChatPresenter presenter = (ChatPresenter) listener.chatFragment.presenter;
            // A null path means there is no recording, so nothing is queued.
            String audioPath = presenter.settingsStore.stopRecording();
            if(audioPath != null) {
                ((ChatFragment)presenter.view).chatList.smoothScrollToPosition(0);
                ChatMessageUseCase messageCreator = presenter.messageSender;
                long chatId = presenter.chatId;
                AudioUploadCallback audioUploadCallback = new AudioUploadCallback(presenter, audioPath);
                CreateChatMessageTask createMessageTask = new CreateChatMessageTask(messageCreator,
                        audioPath, "audio",
                        mediaType, chatId, audioUploadCallback);
                messageCreator.appExecutor.executeOffMainThread(createMessageTask);
            }
            // This log line runs even when the path is null.
            presenter.settings.log("ChatPresenter", "Audio path is:" + audioPath, null);
        } else {
            ChatPresenter presenter = (ChatPresenter) listener.chatFragment.presenter;
            //delete on cancel for audio
            String audioPath = presenter.settingsStore.stopRecording();
            if(audioPath != null) {
                File audio = new File(audioPath);
                // A SecurityException from exists or delete is swallowed so that cancelling never
                // crashes; a false result from delete is ignored as well.
                try {
                    if (audio.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        audio.delete();
                    }
                } catch (SecurityException e) {
                    //ignored
                }
            }
        }
    }

}
