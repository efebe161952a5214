/*
 * Reads the device's phone contacts, turns each number into a normalized msisdn, stores the
 * resulting users in UserDB and returns the local users still awaiting sync. It also posts msisdn
 * lists to the server. readPhoneContacts reports save progress through ProgressTracker's shared
 * listener. pushContacts and syncContacts send the same JSON array body with retry and differ only
 * in endpoint and logging. The remaining methods pass straight through to UserDB.
 */
package app.chat;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obvovo.data.entity.DB.UserDB;
import com.obvovo.data.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callback.ChainedCallback;
import app.core.TextSanitizer;
import app.core.UserSettings;
import app.push.ProgressTracker;
import app.logging.Logger2;
import network.ApiClient2;
import network.ValueHolder;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UserRepositoryImpl implements UserRepository {

    public Context context;
    public ApiClient2<User> apiClient;
    /**
     * Used by readPhoneContacts to sanitize each stripped phone number into an msisdn.
     */
    public TextSanitizer configStore;
    public UserSettings session;
    public Logger2 logger;
    public UserDB userDb;


    public UserRepositoryImpl(Context context,
                             ApiClient2<User> apiClient,
                             TextSanitizer configStore,
                             UserSettings session,
                             Logger2 logger,
                              UserDB userDb) {
        this.context = context;
        this.apiClient = apiClient;
        this.configStore = configStore;
        this.session = session;
        this.logger = logger;
        this.userDb = userDb;
    }


    @Override
    public ValueHolder pushContacts(List<String> msisdnList) {
        // Serializes the list with Gson into a JSON array, e.g. ["+34600111222"], and POSTs it
        // through executeListWithRetry.
        RequestBody body = RequestBody.create(ApiClient2.JSON_MEDIA_TYPE, new Gson().toJson(msisdnList));
        Request.Builder request = apiClient.newRequest("/agenda-contacts/sincronize_phone_book_push/");
        request.method("POST", body);
        return apiClient.executeListWithRetry(request.build());
    }

    @Override
    public boolean isWaveUser(String msisdn) {
        return userDb.isMyWaveUser(msisdn);
    }

    @Override
    public List<User> getWaveUsers() {
        // Passes false to getUserWaveType, where getWaveTypeUsers passes true.
        return userDb.getUserWaveType(false);
    }

    @Override
    public ValueHolder syncContacts(List<String> msisdnList) {
        logger.debug("ContactsController", "Sending contacts " + msisdnList);
        RequestBody body = RequestBody.create(ApiClient2.JSON_MEDIA_TYPE, new Gson().toJson(msisdnList));
        Request.Builder request = apiClient.newRequest("/agenda-contacts/sincronize_phone_book/");
        request.method("POST", body);
        return apiClient.executeListWithRetry(request.build());
    }

    @Override
    public List<User> getWaveTypeUsers() {
        return userDb.getUserWaveType(true);
    }

    @Override
    public List<User> readPhoneContacts(ChainedCallback listener) {
        // Stays empty if the contacts query throws SecurityException, which is caught and logged
        // below.
        List<User> contacts= new ArrayList<>();
        String localMsisdn = session.getOwnMsisdn();

        try {
            String[] projection = new String[]{ ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.PhoneLookup.LOOKUP_KEY};
            // Only rows of contacts that have a phone number are read, and the projection limits
            // the columns to number, name, contact id and lookup key.
            String selection = ContactsContract.PhoneLookup.HAS_PHONE_NUMBER + ">0";
            Map<String, User> userByContactId = new HashMap<>();
            Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, null, null);
            if (phones != null) {
                // An empty cursor skips the loop but still reaches close and the save step, which
                // then has nothing to save.
                if (phones.moveToFirst()) {
                    // Column indexes are looked up once and reused for every row.
                    int phoneNumIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIndex = phones.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    int contactIdIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                    int contactLookupIndex = phones.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY);
                    do {
                        String phoneNumber = phones.getString(phoneNumIndex);
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            // Strips spaces and punctuation before sanitizing, so "(600) 111-222"
                            // becomes "600111222".
                            phoneNumber = phoneNumber.replace(" ", "").replace("(", "").replace(")", "").replace("-", "").replace(".", "").replace("*", "").replace("#", "").replace("'", "").replace("\"", "");
                            String msisdn = configStore.sanitize(phoneNumber);
                            if (!TextUtils.isEmpty(msisdn)) {
                                // A number without a leading "+" gets "+" and
                                // session.getCountryCode() in front. E.g. 34 and "600111222" give
                                // "+34600111222".
                                if(!msisdn.substring(0,1).equals("+") ){
                                    msisdn =  "+" + session.getCountryCode() +msisdn;
                                }
                                // Compared after the country prefix is added, so the user's own
                                // number matches in its full form and is left out.
                                if (!msisdn.equals(localMsisdn)){
                                    String displayName = phones.getString(nameIndex);
                                    String hash = phones.getString(contactLookupIndex);
                                    User user = new User(displayName, msisdn,"",hash);
                                    // Keyed by contact id, so for a contact with several numbers
                                    // only the last row read is kept.
                                    userByContactId.put(phones.getString(contactIdIndex), user);
                                }
                            }
                        }
                    } while (phones.moveToNext());
                }
                // Closed before saving, so the cursor is released before the database writes.
                phones.close();
                int counter = 0;
                int max = userByContactId.size();

                // Progress counts from 1 up to max; for example, three users report 1/3, 2/3 and
                // 3/3. The listener is read on each pass, so it may be set or cleared while the
                // loop runs.
                for (User user : userByContactId.values()) {
                    counter++;
                    userDb.save(user);
                    ProgressTracker.ProgressListener listener1 = ProgressTracker.getInstance().listener;
                    if (listener1 != null) {
                        listener1.onProgress(counter, max);
                    }
                }
            } else {
                this.logger.warn("ContactsController", "Null contacts cursor", null);
            }

            // Runs even when the cursor was null. It returns every unsynced user from UserDB, not
            // only those read now, minus empty msisdns and the user's own number.
            List<User> usersToSync = userDb.getUnSyncUsers(localMsisdn);
            for (int i = 0; i < usersToSync.size(); i++) {
                if (usersToSync.get(i).getMsisdn() != null &&
                        !usersToSync.get(i).getMsisdn().isEmpty() &&
                        !usersToSync.get(i).getMsisdn().equals(localMsisdn)) {
                    contacts.add(usersToSync.get(i));
                }
            }
        } catch (SecurityException e) {
            this.logger.error("ContactsController", "Error when try to read contacts", e);
        }
        return contacts;
    }

    @Override
    public void markWaveUsers(List<User> msisdnList) {
        // Only each user's msisdn is passed on; despite its name, the list holds User objects.
        for (int i = 0; i < msisdnList.size(); i++) {
            userDb.markWaveUser(msisdnList.get(i).getMsisdn());
        }
    }

}
