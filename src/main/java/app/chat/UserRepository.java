/*
 * Declares contact syncing with the server, reading phone contacts into local users, and queries
 * and marks for wave users.
 */
package app.chat;

import com.obvovo.data.entity.User;

import java.util.List;

import app.callback.ChainedCallback;
import network.ValueHolder;

public interface UserRepository {
    ValueHolder pushContacts(List<String> msisdnList);

    boolean isWaveUser(String msisdn);

    List<User> getWaveUsers();

    ValueHolder syncContacts(List<String> msisdnList);

    List<User> getWaveTypeUsers();

    List<User> readPhoneContacts(ChainedCallback callback);

     void markWaveUsers(List<User> waveUsers);
}
