package app.core2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.chat.WaveRepository;
import app.core.Recordable;
import app.core.UserSettings;
import app.logging.Logger2;
import app.presenter.CountryListCallback;
import app.presenter.LocationLookupStarter;
import app.presenter.MainPresenter;
import app.usecase.AppVersionChecker;
import app.usecase.ChatHolder;
import app.usecase.ChatListTask;
import app.usecase.ChatMigrationHelper;
import app.usecase.ContactsLoader;
import app.usecase.EmptyCallback;
import app.usecase.MessageHolder;
import app.usecase.PushTokenSender;

import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveChatMember;
import com.obvovo.data.entity.WaveContacts;
import com.obvovo.data.entity.WaveMember;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Clears stale local data or re-syncs contacts, depending on the stored session state.
 */
public class AppDataWiper implements Recordable {
    public ClearHost host;
    public final Context context;
    public UserSettings session;
    public AppVersionChecker deviceIds;
    public ContactsLoader scheduler;
    public MessageHolder contactSync;
    public PushTokenSender contactCache;
    public ChatMigrationHelper waveSync;
    public Logger2 prefsStore;

    public int step;
    public String phone;

    /**
     * SharedPreferences file names without the .xml suffix. All of them are deleted by
     * stopRecording when no API token is stored.
     */
    public static final String[] PREF_FILE_NAMES = {
            "AMS_BEACON_CACHE",
            "AMS_BGLOC_EXPIRY",
            "AMS_PREV_APPLIST",
            "AMS_SDK_CONFIG",
            "AMS_TOKEN_DATA",
            "AMS_USER_STATS",
            "AMS_User_Data",
            "appsflyer-data",
            "AppPrefs",
            "MyPrefs",
            "WavePush",
            "client_config_prefs",
            "impression_ping_prefs",
            "pa_tr",
            "placed_device_prefs",
            "placed_pg_prefs",
            "placed_zone_prefs",
            "sync",
            "wifi_scanner_prefs",
            "lifecycle_prefs"
    };

    public interface ClearHost {

    }

    /**
     * Instantiates a new app data wiper.
     */
    public AppDataWiper(
            Context context,
            UserSettings session,
            AppVersionChecker deviceIds,
            ContactsLoader scheduler,
            MessageHolder contactSync,
            PushTokenSender contactCache,
            ChatMigrationHelper waveSync,
            Logger2 prefsStore) {
        this.context = context;
        this.session = session;
        this.deviceIds = deviceIds;
        this.scheduler = scheduler;
        this.contactSync = contactSync;
        this.contactCache = contactCache;
        this.waveSync = waveSync;
        this.prefsStore = prefsStore;
    }

    /**
     * Stores the loaded contact chats and wave members for the current sync step.
     *
     * @param wiper    the wiper whose step is handled
     * @param response the response
     */
    public static void syncContacts(AppDataWiper wiper, WaveContacts response) {
        // step selects the work. 180 also sends the local token and adds each contact chat's
        // members. 190 only stores wave members. Any other value returns without reading the
        // response.
        switch (wiper.step) {
            case 180:
                wiper.contactCache.sendLocalToken();
                if (response.getContactsChat() != null && response.getContactsChat().size() > 0)
                    for (final ContactChat contactChat : response.getContactsChat()) {
                        ArrayList<Long> contactIds = new ArrayList<>();
                        for (WaveChatMember contact : contactChat.getWaveChatMembers()) {
                            contactIds.add(contact.getUser().getId());
                        }
                        MessageHolder contactSync = wiper.contactSync;
                        contactSync.waveRepository.sendWaveRequest(contactIds, contactChat.safeId(), new EmptyCallback(contactSync));
                    }
                break;
            case 190:
                break;
            default:
                return;
        }

        // Wave members are stored for both step 180 and step 190. A null or empty wave list is
        // skipped.
        if (response.getWaves() != null && response.getWaves().size() > 0) {
            for (final Wave wave : response.getWaves()) {
                long safeId = wave.safeId();
                List<WaveMember> waveMembers = wave.getWaveMembers();
                ((WaveRepository) wiper.waveSync.primary).syncWaveMembers(waveMembers, safeId);
            }
        }
    }

    /**
     * Caches the stored phone in the field as a side effect. With no last app version and an empty
     * API token, the result depends only on whether a phone is stored. Otherwise it is always true.
     */
    @Override
    public boolean isRecording() {
        SharedPreferences wavePreferences = context.getSharedPreferences("WavePreferences2", Context.MODE_PRIVATE);
        phone = wavePreferences.getString("phone", null);
        if (session.getLastAppVersion() == 0 && TextUtils.isEmpty(session.getAuthorizationHeader())) {
            return phone != null;
        }

        return true;
    }

    /**
     * With an empty API token, the counters are copied out of MyPrefs first. MyPrefs is in
     * PREF_FILE_NAMES and is deleted below. Keys that are missing are copied as 0.
     */
    @Override
    public void stopRecording() {
        if (TextUtils.isEmpty(session.getAuthorizationHeader())) {
            final SharedPreferences myPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = context.getSharedPreferences("one_signal_values_storage", Context.MODE_PRIVATE).edit();
            editor.putInt("Invited Friends", myPreferences.getInt("Invited Friends", 0));
            editor.putInt("NickName Added on Install", myPreferences.getInt("NickName Added on Install", 0));
            editor.putInt("NickName Changed", myPreferences.getInt("NickName Changed", 0));
            editor.putInt("Created Wave", myPreferences.getInt("Created Wave", 0));
            editor.putInt("Wave With Team Wave", myPreferences.getInt("Wave With Team Wave", 0));
            editor.putInt("Group Wave", myPreferences.getInt("Group Wave", 0));
            editor.putInt("Wave Reused", myPreferences.getInt("Wave Reused", 0));
            editor.putInt("Wave Accepted", myPreferences.getInt("Wave Accepted", 0));
            editor.putInt("Wave Time Change", myPreferences.getInt("Wave Time Change", 0));
            editor.putInt("Meeting point changed", myPreferences.getInt("Meeting point changed", 0));
            editor.putInt("Message send", myPreferences.getInt("Message send", 0));
            editor.putInt("Wave Expired", myPreferences.getInt("Wave Expired", 0));
            editor.putInt("Number of contacts", myPreferences.getInt("Number of contacts", 0));
            editor.putInt("Changed Profile picture", myPreferences.getInt("Changed Profile picture", 0));
            editor.apply();

            String[] avatarFileNames = {
                    "PREFERENCES_APP_VERSION",
                    "PREFERENCES_CHAT_COUNT",
                    "WavePreferences2",
                    "WavePreferences"
            };

            for (String filename : avatarFileNames) {
                deletePrefsFile(filename);
            }

            for (String filename : PREF_FILE_NAMES) {
                deletePrefsFile(filename);
            }

            // After the preference files and Wave.db are gone, the chat list is reloaded on a new
            // thread. host must be a LocationLookupStarter.
            context.deleteDatabase("Wave.db");

            MainPresenter presenter = ((LocationLookupStarter) host).presenter;
            ChatHolder chatHolder = presenter.countryRepository;
            CountryListCallback callback = new CountryListCallback(presenter);
            new Thread(new ChatListTask(chatHolder, callback)).start();
        } else {
            // With an API token, only this one file is removed before the contact stage is chosen.
            deletePrefsFile("doze_values_storage");

            // The last app version acts as a stage. Values of 180 or less run step 180, 181 to 189
            // run step 190, and 190 or more skip contacts and start geocoding. For example, 185
            // gives step 190.
            if (session.getLastAppVersion() != 0 && session.getLastAppVersion() > 180) {
                if (session.getLastAppVersion() < 190) {
                    // step must be set before loadContacts, because syncContacts dispatches on it
                    // when the callback fires.
                    step = 190;
                    scheduler.loadContacts(new ContactsLoadCallback(this));
                } else {
                    ((LocationLookupStarter) host).startGeocoding();
                }
            } else {
                step = 180;
                scheduler.loadContacts(new ContactsLoadCallback(this));
            }
        }
        // Runs on every path, after any wiping.
        session.setLastAppVersion(deviceIds.currentVersion());
    }

    /**
     * Deletes <dataDir>/shared_prefs/<name>.xml directly. A missing file is skipped, and a failed
     * delete or an unknown package is ignored. Going around SharedPreferences leaves any instance
     * already loaded in this process holding its cached values.
     */
    public final void deletePrefsFile(String filename) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String packageDir;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            packageDir = packageInfo.applicationInfo.dataDir;
            File file = new File(packageDir + "/shared_prefs/" + filename + ".xml");
            if (file.exists())
                file.delete();
        } catch (PackageManager.NameNotFoundException e) {

        }
    }
}
