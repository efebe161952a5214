/*
 * Runs a contact sync. It records the sync time, loads users on a new thread through
 * UserListLoadTask, then uploads their msisdns on another thread through UploadCoordinator. The
 * coordinator's busy flag, checked and set under its lock, stops a second upload from starting
 * while one is marked running. A load failure or an empty list is reported at once through
 * reportResult. Upload results come back through ContactCountCallback, which reports them the same
 * way.
 */
package app.core2;

import com.obvovo.data.entity.User;

import java.util.ArrayList;
import java.util.List;

import app.callback.ChainedCallback;
import app.core.UserSettings;
import app.core.WaveFormatter;
import app.push.ProgressTracker;
import app.usecase.UploadCoordinator;
import app.usecase.UploadRunnable;
import app.usecase.UserListLoadTask;
import app.usecase.UserListRepo;

public class ContactSyncTask {

    public UserListRepo contactsSource;
    public UploadCoordinator uploadCoordinator;
    public UserSettings repository;
    public WaveFormatter localStore;

    public ContactSyncTask(UserListRepo contactsSource,
                           UploadCoordinator uploadCoordinator,
                           UserSettings repository,
                           WaveFormatter localStore) {
        this.contactsSource = contactsSource;
        this.uploadCoordinator = uploadCoordinator;
        this.repository = repository;
        this.localStore = localStore;
    }

    public void syncContacts() {
        long timestamp = localStore.currentTimeMillis();
        // The last sync time is stamped before loading starts, even if the load later fails.
        repository.setLastSyncTime(timestamp);

        // Load the users, then save their msisdns
        new Thread(
            new UserListLoadTask(contactsSource,
                // Called once the users are loaded
                new ChainedCallback() {
                    @Override public void onFailure(Throwable t) {
                        reportResult(ContactSyncTask.this, 0, t);
                    }

                    @SuppressWarnings("unchecked")
                    @Override public void onSuccess(Object value) {
                        // The cast is unchecked: the load task must deliver a List of User, or the
                        // loop in uploadUserList fails with ClassCastException.
                        List<User> users = (List<User>) value;
                        uploadUserList(users);
                    }
                }
            )
        ).start();
    }

    private void uploadUserList(List<User> users) {
        // An empty list reports a count of 0 with no error and starts no upload.
        if (users.isEmpty()) {
            reportResult(this, 0, null);
        } else {
            // Save the msisdns of the users
            List<String> msisdns = new ArrayList<>();
            // One entry is added per user, in list order; a user without an msisdn adds null.
            for (User user : users) msisdns.add(user.getMsisdn());

            uploadCoordinator.callback = new ContactCountCallback(this);

            // Only one save may run at a time
            boolean started = false;
            // The test and the set happen under the coordinator's monitor, so two threads arriving
            // together cannot both see busy unset.
            synchronized (uploadCoordinator) {
                if (!uploadCoordinator.busy) {
                    uploadCoordinator.busy = Boolean.TRUE;
                    started = true;
                }
            }

            // When busy was already set, this call starts no upload thread.
            if (started) {
                new Thread(new UploadRunnable(uploadCoordinator, msisdns)).start();
            }
        }
    }

    public static void reportResult(ContactSyncTask task, int contactCount, Throwable error) {
        // With no listener registered, the result is dropped. When error is non-null, the count is
        // ignored and onError is called.
        ProgressTracker.ProgressListener progressListener = ProgressTracker.getInstance().listener;

        if (progressListener != null) {
            if (error == null) {
                progressListener.onCount(contactCount);
            } else {
                progressListener.onError(error);
            }
        }
    }
}
