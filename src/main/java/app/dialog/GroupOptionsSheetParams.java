package app.dialog;

/**
 * Options handed to a GroupOptionsSheet. Every caller passes null and the sheet reads nothing
 * from it.
 */
public class GroupOptionsSheetParams {
}
