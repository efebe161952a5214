/*
 * Contract for the local user store, keyed by msisdn, covering position updates, lookups, saves
 * and a full wipe.
 */
package app.chat;

import androidx.annotation.Nullable;

import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.User;

import java.util.List;

public interface UserLocalStore {
    void updatePosition(String msisdn, GeoPoint location, @Nullable String baseAddress);

    User getByMsisdn(String msisdn);

    void saveUser(User user);

    void deleteAll();

    List<User> getUsersInMsisdnList(List<String> participantMsisdns);
}
