/*
 * Group-chat contract: open a user's chat, show or hide contact info for the same ContactChat,
 * media picker, wave editing and sharing, loading, error and group name. showUserChat requires a
 * non-null user.
 */
package app.navigator;

import androidx.annotation.NonNull;

import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;

public interface GroupChatNavigator extends BaseNavigator {

    void showUserChat(@NonNull User user, String avatarUrl, long avatarVersion);

    void showContactInfo(ContactChat contactChat);

    void hideContactInfo(ContactChat contactChat);

    void showMediaPicker();

    void showWaveEditor(Wave wave);

    void showWaveShare(Wave wave);

    void showGroupLoading();

    void showGroupError();

    void showGroupName(String groupName);
}
