/*
 * Updates the wave screen's chat list when a new-chat broadcast arrives. It reaches that screen's
 * presenter through the listener, which must be a MainNavigatorImpl.NewChatListener whose first
 * fragment is a WaveView. If the list is not loaded yet, it is loaded instead of patched. A
 * one-to-one chat whose partner already has a row replaces that row at the top, and any other chat
 * is inserted at the top. isChatPartnerAt decides which row matches.
 */
package app.push;

import app.presenter.BasePresenter;
import app.presenter.NotifyInsertedRunnable;
import app.presenter.WavePresenter;
import app.ui.WaveView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.MainContact;
import com.obvovo.data.entity.User;
import com.obvovo.navigator.MainNavigatorImpl;

import java.util.Objects;

public class ChatReceiver extends BroadcastReceiver {
    public static boolean registered = false;

    public interface ChatListener {
    }

    public ChatListener listener;

    public ChatReceiver(ChatListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Objects.requireNonNull(action);
        if (action.equals("com.obvovo.push.NEW_CHAT")) {
            ContactChat contactChat = (ContactChat) intent.getSerializableExtra("contact_chat");
            // The casts throw ClassCastException unless the listener and fragments[0] have exactly
            // these types. A null presenter means the screen has no presenter yet, and the
            // broadcast is dropped.
            BasePresenter basePresenter = ((WaveView) ((MainNavigatorImpl.NewChatListener) listener).main.fragments[0]).presenter;
            if (basePresenter != null) {
                WavePresenter presenter = (WavePresenter) basePresenter;
                if (presenter.contacts == null) {
                    // With no list in memory there is nothing to patch, so the whole list is
                    // loaded and this broadcast makes no other change.
                    presenter.loadContacts();
                } else {
                    long userId = presenter.userSession.getOwnUserId();
                    boolean moved = false;
                    // A one-to-one chat already in the list is moved to the top instead of added again
                    if (!contactChat.isChatGroup()) {
                        User chatPartner = contactChat.getChatPartner(userId);
                        // The loop stops at the first match because of moved, so removing row i
                        // inside it never shifts a row still to be visited.
                        for (int i = 0; i < presenter.contacts.size() && !moved; i++) {
                            if (isChatPartnerAt(presenter, i, chatPartner, userId)) {
                                presenter.contacts.remove(i);
                                presenter.contacts.add(0, new MainContact(contactChat));
                                // For example, a partner found at row 3 is taken out of row 3, the
                                // new chat goes in at 0, and the view is told the item moved from
                                // 3 to 0.
                                presenter.moveItem(i, 0);
                                moved = true;
                            }
                        }
                    }
                    if (!moved) {
                        presenter.contacts.add(0, new MainContact(contactChat));
                        // Posting to the main looper tells the adapter about the insert on the UI
                        // thread. If onReceive already runs there, this happens after onReceive
                        // returns, so it comes after the scroll request below.
                        new Handler(presenter.getContext().getMainLooper()).post(new NotifyInsertedRunnable(presenter, 0));
                        ((WaveView) presenter.view).waveList.smoothScrollToPosition(0);
                    }
                    // Whichever branch ran, a wave with this chat's id, given as a string, is
                    // removed from the list presenter.
                    presenter.listPresenter.removeWave(String.valueOf(contactChat.getId()));
                }
            }
        }
    }

    /**
     * Whether row i of the list stands for the chat partner: the partner without activity, or a
     * one-to-one chat with the partner.
     */
    private static boolean isChatPartnerAt(WavePresenter presenter, int i, User chatPartner, long userId) {
        MainContact contact = presenter.contacts.get(i);
        // A chat with no resolvable partner matches no row, so it is inserted as a new row.
        if (chatPartner == null) {
            return false;
        }
        // Rows for a user with no activity are matched by the user alone.
        if (contact.getInactiveUser() != null) {
            return chatPartner.equals(contact.getInactiveUser());
        }
        ContactChat chat = contact.getContactChat();
        return chat != null && !chat.isChatGroup() && chatPartner.equals(chat.getChatPartner(userId));
    }
}
