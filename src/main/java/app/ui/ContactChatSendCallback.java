/*
 * Handles the negative button of a wave alert dialog by showing progress on the presenter's view,
 * then either reloading the presenter's wave or leaving its contact chat.
 */
package app.ui;

import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.Wave;

import java.util.Objects;

import app.dialog.WaveAlertDialog;
import app.presenter.ChatLoadCallback3;
import app.presenter.WaveConfigurationPresenter;
import app.presenter.WaveLoadCallback5;
import app.usecase.ChatService;
import app.usecase.LeaveChatTask;

public class ContactChatSendCallback implements WaveAlertDialog.ButtonListener {
  public final WaveConfigurationView host;

  public ContactChatSendCallback(final WaveConfigurationView host) {
    this.host = host;
  }

  @Override public void onPositive() {
  }

  @Override public void onNegative() {
    WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) host.presenter;
    presenter.view.showProgress();

    Wave wave = presenter.wave;
    // A loaded wave takes precedence: it is reloaded by its safe id and the chat is not left, even
    // when one is set.
    if (wave != null) {
      presenter.waveLoader
          .loadWave(wave.safeId(), new WaveLoadCallback5(presenter));

      return;
    }

    ContactChat chat = presenter.chat;
    if (chat != null) {
      ChatService service = presenter.chatService;
      Objects.requireNonNull(service);

      // Leaving the chat runs on a new thread, and ChatLoadCallback3 receives the result for the
      // presenter.
      new Thread(new LeaveChatTask(service, chat, new ChatLoadCallback3(presenter))).start();
    }
  }
}
