/*
 * Permission navigator adding rationale display and a settings transition.
 */
package app.navigator;

public interface PermissionNavigator extends BaseNavigator{

    void showPermissionRationale();

    void showPermissionSettings();
}
