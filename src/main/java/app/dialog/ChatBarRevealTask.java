/*
 * Switches a ChatBar from recording back to chat mode: shows the chat layout, hides the recorder
 * bar and restores the mic's opacity.
 */
package app.dialog;

import android.view.View;

import com.obvovo.components.ChatBar;

public class ChatBarRevealTask implements Runnable {

	private final ChatBar chatBar;

	public ChatBarRevealTask(ChatBar chatBar){
		this.chatBar = chatBar;
	}

	@Override public void run(){
		chatBar.chatBarLayout.setVisibility(View.VISIBLE);
		chatBar.recorderBarLayout.setVisibility(View.GONE);
		chatBar.recordingMic.setAlpha(1);
	}
}
