package app.dialog;

/**
 * Runs once the WhatsApp button of the ping dialog is laid out: the button slides up into place
 * from one button height below.
 */
public class WhatsappButtonLayoutRunnable implements Runnable {
    public final PingDialog dialog;

    public WhatsappButtonLayoutRunnable(PingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.sendWhatsappButton.setTranslationY(dialog.sendWhatsappButton.getHeight());
        dialog.sendWhatsappButton.animate().translationY(0f).setDuration(200L).start();
    }
}
