package app.dialog;

/**
 * Runs once the SMS button of the ping dialog is laid out: the button slides up into place from
 * one button height below.
 */
public class SendButtonLayoutRunnable implements Runnable {
    public final PingDialog dialog;

    public SendButtonLayoutRunnable(PingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.sendMessageButton.setTranslationY(dialog.sendMessageButton.getHeight());
        dialog.sendMessageButton.animate().translationY(0f).setDuration(200L).start();
    }
}
