package push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvovo.TestServer;
import com.obvovo.data.entity.FirebaseChatMessage;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.callback.ResultCallback;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.Wave;

import app.di.AppComponent;

/**
 * Accounts on the stand-in server: registered over HTTP, and one signed in on the device by storing
 * its session as the sign-in screens do.
 */
public final class PushTestSupport {

    public static final class Account {
        public long id;
        public String msisdn;
        public String token;
    }

    private PushTestSupport() {
    }

    public static Account register(TestServer server, String phone) {
        return register(server, phone, null);
    }

    /** A new user, with the name the sign-up screen asks for when one is given. */
    public static Account register(TestServer server, String phone, String nickname) {
        JsonObject body = new JsonObject();
        body.addProperty("country", "ES");
        body.addProperty("raw_phone_number", phone);
        body.addProperty("app_password", "secret1");
        server.post("/register_v2/", body.toString());
        JsonObject login = new JsonObject();
        login.addProperty("username", "+34" + phone);
        login.addProperty("password", "secret1");
        JsonObject session = JsonParser.parseString(server.post("/api-token-auth/", login.toString())).getAsJsonObject();
        Account account = new Account();
        account.id = session.get("id").getAsLong();
        account.msisdn = session.get("msisdn").getAsString();
        account.token = session.get("token").getAsString();
        if (nickname != null) {
            JsonObject name = new JsonObject();
            name.addProperty("nickname", nickname);
            server.call("PUT", "/me/", name.toString(), account.token);
        }
        return account;
    }

    /**
     * The realtime database stand-in, the chat manager and the app's database helper live as long as
     * the JVM, which runs many tests: each test ends by dropping the chats and users it opened and
     * stored, as a fresh device would have none.
     */
    public static void forgetDeviceState() {
        AppComponent.getInstance().getEventBus().syncAll();
        AppComponent.getInstance().getChatDao().clearAll();
        AppComponent.getInstance().getAccountStore().deleteAll();
        FirebaseDatabase.getInstance().getReference().removeValue();
    }

    /** Has the app fetch and store the chat, as the wave list does before a chat is opened. */
    public static void storeChat(long chatId) {
        AtomicBoolean done = new AtomicBoolean();
        AppComponent.getInstance().createMediaStore().loadContactChat(chatId, new ResultCallback<ContactChat>() {
            @Override
            public void onSuccess(ContactChat chat) {
                done.set(true);
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        TestServer.waitUntil(done::get);
    }

    /** Has the app fetch and store the wave, as the wave list does. */
    public static void storeWave(long waveId) {
        AtomicBoolean done = new AtomicBoolean();
        AppComponent.getInstance().createEventSource().fetchWave(waveId, new ResultCallback<Wave>() {
            @Override
            public void onSuccess(Wave wave) {
                done.set(true);
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        TestServer.waitUntil(done::get);
    }

    /** The messages of the realtime chat, as the other member's device would read them. */
    public static List<FirebaseChatMessage> chatMessages(long chatId) {
        List<FirebaseChatMessage> messages = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference("chats/" + chatId + "/messages")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            messages.add(child.getValue(FirebaseChatMessage.class));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        ShadowLooper.idleMainLooper();
        return messages;
    }

    /** The text bodies of the realtime chat. */
    public static List<String> chatBodies(long chatId) {
        List<String> bodies = new ArrayList<>();
        for (FirebaseChatMessage message : chatMessages(chatId)) {
            if (message != null && message.body != null) {
                bodies.add(message.body);
            }
        }
        return bodies;
    }

    public static void signIn(Context context, Account account) {
        SharedPreferences prefs = context.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE);
        prefs.edit().putString("ownuser_api_token", account.token).putString("ownuser_msisdn", account.msisdn)
                .putLong("ownuser_id", account.id).putBoolean("ownuser_registered", true).commit();
    }

    /** The chat of the two accounts, created by the first one; returns its id. */
    public static long createChat(TestServer server, Account owner, Account other) {
        String answer = server.call("POST", "/chat/", "{\"chat_members\":[" + other.id + "]}", owner.token);
        return JsonParser.parseString(answer).getAsJsonObject().get("id").getAsLong();
    }

    /**
     * A partner wave of an hour that the owner (signed in here) asks of the member and the member
     * accepts, fetched and stored on this phone through the app's wave client.
     */
    public static Wave acceptedWave(TestServer server, Account owner, Account member) {
        long waveId = JsonParser.parseString(server.call("POST", "/waves/", "{\"wave_members_ids\":[" + member.id
                + "],\"requested_duration\":3600000}", owner.token)).getAsJsonObject().get("id").getAsLong();
        server.call("POST", "/waves/" + waveId + "/accept/", null, member.token);
        Wave wave = (Wave) AppComponent.getInstance().getWaveApi().getWave(waveId).value;
        AppComponent.getInstance().getWaveApi().saveWave(wave);
        return wave;
    }
}
