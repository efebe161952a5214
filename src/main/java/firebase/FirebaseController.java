package firebase;

import app.navigator.BaseNavigator;

/**
 * Holds the screen in the foreground, which is the one that gets to show errors coming from
 * Firebase; activities set it on resume and clear it on pause.
 */
public class FirebaseController {

    private static final FirebaseController INSTANCE = new FirebaseController();

    public BaseNavigator errorHandler;

    public static FirebaseController getInstance() {
        return INSTANCE;
    }
}
