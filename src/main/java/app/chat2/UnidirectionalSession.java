/*
 * Joins the current user to a shared unidirectional node in Firebase Realtime Database and keeps
 * one session in a static field. Construction resolves the node from the entity's reference id,
 * adds the user id to its users list and writes the entity's duration. getInstance builds the
 * session on first use from the app component's api and storage. isAllowed checks the current
 * unidirectional through the dispatcher.
 */
package app.chat2;

import androidx.annotation.NonNull;

import app.chat.UserApiImpl;
import app.core2.TimeTextFormatter;
import app.di.AppComponent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.obvovo.data.entity.Unidirectional;

import java.util.ArrayList;
import java.util.List;

public class UnidirectionalSession {

    public static UnidirectionalSession instance;
    public final DatabaseReference reference;

    /**
     * Both writes are started here without waiting. The duration write is a plain setValue that
     * does not wait for the transaction.
     */
    public UnidirectionalSession(Unidirectional unidirectional, long userId) {
        this.reference = FirebaseDatabase.getInstance().getReference(new StringBuilder("unidirectionals/").append(unidirectional.getUnidirectionalReferenceId()).toString());
        // Reads the users list, then writes it back with this user added. A missing list
        // starts empty.
        reference.child("users").runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                // An anonymous GenericTypeIndicator subclass keeps the List<Long> type at runtime,
                // which a plain class literal cannot express.
                List<Long> arrayList = mutableData.getValue(new GenericTypeIndicator<List<Long>>() {
                });
                if (arrayList == null) {
                    arrayList = new ArrayList<>();
                }
                // Adding only when absent keeps a retried or repeated join from listing the same
                // id twice. For example, [5, 9] with id 9 stays unchanged.
                if (!arrayList.contains(Long.valueOf(userId))) {
                    arrayList.add(Long.valueOf(userId));
                }
                // Replaces the whole list inside a transaction, which is retried if another
                // client changes the list between the read and this write.
                mutableData.setValue(arrayList);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
            }
        });
        reference.child("duration").setValue(Long.valueOf(unidirectional.getDuration()));
    }

    @NonNull
    public static UnidirectionalSession getInstance() {
        // The session is created once, and later calls return it even if the current
        // unidirectional or user differs.
        if (instance == null) {
            instance = new UnidirectionalSession(AppComponent.getInstance().getWaveApi().getUnidirectional(), ((UserApiImpl) AppComponent.getInstance().getStorage()).getId());
        }
        return instance;
    }

    /**
     * Lets callers test for a session without starting the Firebase writes that getInstance would
     * trigger.
     */
    public static boolean hasInstance() {
        return instance != null;
    }

    public static boolean isAllowed() {
        return ((TimeTextFormatter) AppComponent.getInstance().getDispatcher()).isDirectionValid(AppComponent.getInstance().getWaveApi().getUnidirectional());
    }
}
