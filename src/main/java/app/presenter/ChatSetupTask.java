/*
 * Builds the chat screen from a loaded message list. It copies the messages into the presenter's
 * list in reverse order and creates the ChatAdapter over that same list object. It then wires the
 * attachment and link click handlers and attaches a reverse-layout LinearLayoutManager to the chat
 * RecyclerView before hiding progress. Because the presenter and adapter share one list, later
 * changes to presenter.messages are what the adapter shows.
 */
package app.presenter;

import android.net.MailTo;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.ChatFragment;
import com.obvovo.R;
import com.obvovo.components.ChatAdapter;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.custom.MessageBubble;

import java.util.ArrayList;
import java.util.Collections;

public class ChatSetupTask implements Runnable {
    public final ChatPresenter presenter;
    public final ArrayList messages;

    public ChatSetupTask(ChatPresenter chatPresenter, ArrayList arrayList) {
        this.presenter = chatPresenter;
        this.messages = arrayList;
    }

    @Override
    public void run() {
        // Clearing first makes a rerun replace the contents instead of appending. Reversing turns
        // a loaded [a, b, c] into [c, b, a], and with the reverse layout below, index 0 (c) is
        // drawn at the bottom.
        presenter.messages.clear();
        presenter.messages.addAll(messages);
        Collections.reverse(presenter.messages);

        presenter.adapter = new ChatAdapter(
                presenter.messages,
                presenter.getContext(),
                presenter.view.chatList,
                presenter.dataStore.getOwnMsisdn(),
                presenter.eventBus,
                presenter.liveUpdates,
                presenter.tokenTask);

        presenter.adapter.attachmentListener = new ChatAdapter.MessageClickListener() {
            @Override
            public void onMessageClick(MessageBubble messageBubble) {
                // A null bubble is ignored silently. A bubble without a user logs an error and
                // shows the generic message instead of opening the user chat.
                if (messageBubble != null) {
                    User user = messageBubble.getUser();
                    if (user != null) {
                        presenter.model.showUserChat(user, messageBubble.getAttachmentResource(), messageBubble.getTimestamp());
                    } else {
                        presenter.settings.error("ChatPresenter", "Null user for messageBubble", null);
                        presenter.view.showMessage(R.string.error_generic);
                    }
                }
            }
        };
        presenter.adapter.linkListener = new ChatAdapter.LinkClickListener() {
            @Override
            public void onLinkClick(String str) {
                // mailto: links are split by Android's MailTo into recipient, subject and body for
                // userStore.sendEmail; any other link text goes to model.showGroupName unchanged.
                if (str.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(str);
                    presenter.userStore.sendEmail(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody());
                } else {
                    presenter.model.showGroupName(str);
                }
            }
        };

        ChatFragment chatView = presenter.view;
        LinearLayoutManager layoutManager = new LinearLayoutManager(chatView.getContext());
        // Reverse layout puts adapter position 0 at the bottom, and stackFromEnd keeps a short
        // list pinned to the bottom edge.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        layoutManager.setAutoMeasureEnabled(false);
        chatView.chatList.setLayoutManager(layoutManager);
        chatView.chatList.setAdapter(presenter.adapter);
        chatView.chatList.setItemAnimator(null);
        presenter.view.hideProgress();
    }
}
