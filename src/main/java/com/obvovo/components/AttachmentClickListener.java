/*
 * Shows the picture-source dialog when the chat bar's attachment control is tapped. It reaches the
 * chat presenter through the bar's callbacks and hides the keyboard first. The dialog offers
 * gallery or camera, and its button handling goes to a CameraPermissionListener built on the same
 * presenter.
 */
package com.obvovo.components;

import app.navigator.BaseNavigatorActivity;
import app.presenter.CameraPermissionListener;
import app.presenter.ChatPresenter;
import app.ui.ChatBarListener;

import android.view.View;

import com.obvovo.R;

import app.dialog.WaveAlertDialog;

public class AttachmentClickListener implements View.OnClickListener {

  public final ChatBar chatBar;

  public AttachmentClickListener(ChatBar chatBar) {
    this.chatBar = chatBar;
  }

  @Override
  public void onClick(View v) {
    // Taps do nothing while no callbacks are set on the bar.
    if (chatBar.callbacks != null) {
      ChatBar.ChatBarCallbacks callback = chatBar.callbacks;

      // The callbacks are assumed to be a ChatBarListener; anything else throws
      // ClassCastException.
      ChatBarListener listener = (ChatBarListener)callback;

      ChatPresenter presenter = (ChatPresenter) listener.chatFragment.presenter;

      presenter.model.hideKeyboard();

      BaseNavigatorActivity activity = (BaseNavigatorActivity) presenter.model;

      WaveAlertDialog alertDialog = new WaveAlertDialog(activity, null);
      alertDialog.styledTitle = presenter.getString2(R.string.chat_dialog_select_picture_title);
      alertDialog.positiveText = presenter.getString2(R.string.chat_dialog_select_picture_btn_gallery);
      alertDialog.negativeText = presenter.getString2(R.string.chat_dialog_select_picture_btn_take_picture);
      alertDialog.listener = new CameraPermissionListener(presenter);

      alertDialog.show();
    }
  }
}
