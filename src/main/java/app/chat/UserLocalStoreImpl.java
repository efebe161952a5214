/*
 * Passes local user operations straight to UserDB, filtering only position updates.
 */
package app.chat;

import androidx.annotation.Nullable;

import com.obvovo.data.entity.DB.UserDB;
import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.User;

import java.util.List;

public class UserLocalStoreImpl implements UserLocalStore {

    public UserDB userDb;


    public UserLocalStoreImpl(UserDB userDb) {
        this.userDb = userDb;
    }

    @Override
    public void updatePosition(String msisdn, GeoPoint location, @Nullable String baseAddress) {
        // Without a base address the whole update is skipped, so the location is dropped too and
        // the stored position stays as it was.
        if (baseAddress != null) {
            userDb.updatePosition(msisdn, baseAddress, location);
        }
    }

    @Override
    public User getByMsisdn(String msisdn) {
        return userDb.getByMsisdn(msisdn);
    }

    @Override
    public void saveUser(User user) {
        userDb.save(user);
    }


    @Override
    public void deleteAll() {
        userDb.deleteAll();
    }

    @Override
    public List<User> getUsersInMsisdnList(List<String> participantMsisdns) {
        return userDb.getUsersInMsisdnList(participantMsisdns);
    }
}
