/*
 * Media navigator adding display of a media item by URL.
 */
package app.navigator;

public interface MediaNavigator extends BaseNavigator {

    void showMediaUrl(String url);
}
