/*
 * Toggles playback of an AudioBubble when it is tapped, but only once the bubble is prepared.
 * Starting a bubble first stops the adapter's current player, so one bubble plays at a time.
 * Starting also launches two progress threads.
 */
package com.obvovo.components;

import android.view.View;

import app.dialog.StartProgressTask;
import app.dialog.StopProgressTask;

public class ClickHandler implements View.OnClickListener {
    public final AudioBubble owner;

    public ClickHandler(AudioBubble audioBubble){
        this.owner = audioBubble;
    }
    @Override
    public void onClick(View v) {
        if(owner.prepared) {
            // The bar width is the progress range, so lastPosition is duration scaled by
            // progressStep over that width.
            owner.maxProgress = owner.bubbleBackground.getWidth();
            owner.lastPosition = owner.duration / owner.maxProgress * owner.progressStep;
            // Covers a fresh start (position 0) and a resume after pause. A negative playPosition
            // matches neither branch, so the tap is ignored.
            if (owner.playPosition == 0 || (owner.playPosition > 0 && owner.paused)) {
                // The bubble's listener must be a ChatAdapter.AudioPlayerListener.
                ChatAdapter.AudioPlayerListener listener = (ChatAdapter.AudioPlayerListener) owner.listener;
                AudioBubble stopper = listener.chatAdapter.audioPlayer;
                if(stopper != null){
                    stopper.stopPlayback();
                }
                // Registering this bubble lets the next started bubble find and stop it.
                listener.chatAdapter.audioPlayer = owner;
                owner.paused = false;

                // paused is cleared before togglePlayPause so the toggle sees the playing state.
                AudioBubble.togglePlayPause(owner);
                new Thread(new StartProgressTask(owner)).start();
                new Thread(new StopProgressTask(owner)).start();
                owner.mediaPlayer.start();
            } else if (owner.playPosition > 0 && (!owner.paused)) {
                owner.paused = true;
                AudioBubble.togglePlayPause(owner);
                owner.mediaPlayer.pause();
            }
        }
    }
}
