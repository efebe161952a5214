/*
 * Chat-list screen contract: BaseNavigator plus callbacks for users, chats, waves, loading and
 * errors. showWaveCreated and showWaveUpdated take the same parameter list as
 * MainNavigator.showWaveSent and LocationNavigator.showWaveLocationShared.
 */
package app.navigator;

import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;

import java.util.ArrayList;
import java.util.List;

public interface ChatListNavigator extends BaseNavigator {

    void showUsers(ArrayList<User> users);

    void showEmptyChats();

    void showWaveDetails(Wave wave);

    void showWaveCreated(long id, String name, int avatarRes, long time, Wave wave, boolean webView);

    void showGroupMembers(List<User> users);

    void showContactChat(ContactChat contactChat, int itemPosition);

    void showChatLoading();

    void showChatError();

    void showWaveUpdated(long id, String name, int avatarRes, long time, Wave wave, boolean webView);

    void showSelectedUsers(List<User> selectedUsers, long waveId, long time, String name);

    void showWaveAt(Wave wave, int position);
}
