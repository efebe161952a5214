/*
 * Conversation search navigator adding empty and populated results display.
 */
package app.navigator;

public interface ConversationNavigator extends BaseNavigator {

    void showEmptyResults();

    void showSearchResults();
}
