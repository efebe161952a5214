package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obvovo.R;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.FirebaseChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.chat2.FirebaseChatManager;
import app.di.AppComponent;
import app.presenter.ChatPresenter;
import push.PushTestSupport;
import com.obvovo.TestServer;

/**
 * The chat screen, opened as the wave list opens it, with two users on the stand-in server and the
 * realtime chat on the database stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatNavigatorImplTest {

    private TestServer server;
    private Context context;
    private PushTestSupport.Account me;
    private PushTestSupport.Account friend;
    private long chatId;

    @Before
    public void setUp() {
        server = TestServer.start();
        context = ApplicationProvider.getApplicationContext();
        me = PushTestSupport.register(server, "600111222", "Me");
        friend = PushTestSupport.register(server, "600333444", "Friend");
        PushTestSupport.signIn(context, me);
        chatId = PushTestSupport.createChat(server, me, friend);
    }

    @After
    public void tearDown() {
        PushTestSupport.forgetRealtimeChats();
        server.stop();
    }

    @Test
    public void showsStoredMessagesAndOnesArrivingLive() {
        AppComponent.getInstance().getChatDao().saveMessageId(new ChatMessage(UUID.randomUUID().toString(),
                System.currentTimeMillis() - 60000, "Stored hello", null, "text", 0, String.valueOf(chatId), friend.msisdn));
        ChatNavigatorImpl activity = open().get();

        TestServer.waitUntil(() -> hasText(activity.chatFragment.chatList, "Stored hello"));

        FirebaseDatabase.getInstance().getReference("chats/" + chatId + "/messages/" + System.currentTimeMillis())
                .setValue(new FirebaseChatMessage(UUID.randomUUID().toString(), "Live hello", friend.msisdn, "text", null, 0, friend.id));

        TestServer.waitUntil(() -> hasText(activity.chatFragment.chatList, "Live hello"));
    }

    @Test
    public void sendsTextToTheChatButNoEmptyText() {
        ChatNavigatorImpl activity = open().get();
        TestServer.waitUntil(() -> FirebaseChatManager.getInstance().getChatRegistry().getChatsById().containsKey(String.valueOf(chatId)));
        EditText input = activity.findViewById(R.id.etMessage);

        activity.findViewById(R.id.btnSendMessage).performClick();
        input.setText("Hello friend");
        activity.findViewById(R.id.btnSendMessage).performClick();

        TestServer.waitUntil(() -> remoteBodies().contains("Hello friend"));
        assertEquals(1, remoteBodies().size());
        assertEquals("", input.getText().toString());
        TestServer.waitUntil(() -> hasText(activity.chatFragment.chatList, "Hello friend"));
    }

    private ActivityController<ChatNavigatorImpl> open() {
        Intent intent = new Intent(context, ChatNavigatorImpl.class)
                .putExtra("chat_id", chatId)
                .putExtra("chat_title", "Friend")
                .putExtra("chat_count_people", 2)
                .putExtra("parent_activity", "main_activity")
                .putExtra("user_id", -1L);
        return Robolectric.buildActivity(ChatNavigatorImpl.class, intent).setup();
    }

    /** The bodies of the messages in the realtime chat. */
    private List<String> remoteBodies() {
        List<String> bodies = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference("chats/" + chatId + "/messages")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            FirebaseChatMessage message = child.getValue(FirebaseChatMessage.class);
                            if (message != null && message.body != null) {
                                bodies.add(message.body);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return bodies;
    }

    private static boolean hasText(View view, String text) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return find(view, text);
    }

    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

}
