/*
 * Main screen contract: inbox, contacts, waves, chat title, loading and error states, drawer,
 * profile, notifications, logout, rating and new chat. Four views come in show/hide pairs:
 * members, main tabs, drawer and about. showWaveSent takes the same parameters as
 * ChatListNavigator.showWaveCreated.
 */
package app.navigator;

import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;

import app.belvalio.BelvalioAddress;

public interface MainNavigator extends BaseNavigator {

    void showInbox();

    void showContacts();

    void showWave(Wave wave);

    void showChatTitle(String chatTitle);

    void showChatsEmpty();

    void showContactUpdate(ContactChat contactChat, int itemPosition);

    void showContactsLoading();

    void showContactsError();

    void showPendingRequests();

    void showMembers();

    void hideMembers();

    void showMainTabs();

    void hideMainTabs();

    void showWaveOptions(Wave wave);

    void showWaveSent(long id, String name, int avatarRes, long time, Wave wave, boolean webView);

    void showWaveRemoved(Wave wave, int position);

    void showFilterDialog(BelvalioAddress userLocation);

    void showUserProfile(User user);

    void showNotifications();

    void showUserBadge(User user, int position);

    void showDrawer();

    void hideDrawer();

    void showLogout();

    void showPrompt();

    void showAbout();

    void hideAbout();

    void showRating();

    void showNewChat();
}
