/*
 * Calls updateTitle on the chat presenter; ContactChatCallback2 posts it to the main looper after
 * storing the contact chat.
 */
package app.presenter;

public class RefreshRunnable2 implements Runnable {

    public final ContactChatCallback2 owner;

    public RefreshRunnable2(ContactChatCallback2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.presenter.updateTitle();
    }
}
