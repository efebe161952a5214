package helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.obvovo.data.entity.GeoPoint;

import app.callback.ResultCallback;
import app.logging.LoggerFactory;

/**
 * Navigation to a point when the Google Maps app is not there: the point is handed to any app
 * that shows a route to a geo: destination. The callback hears whether one could be opened.
 *
 * @param <T> the type of the result handed to the callback (none is produced)
 */
public class FirebaseController<T> {
    /**
     * The travel profile asked for (4: driving).
     */
    public final int profile;
    public final Object logger;

    public FirebaseController(int profile) {
        this.profile = profile;
        this.logger = LoggerFactory.getInstance();
    }

    public void navigateWithMapbox(Activity activity, GeoPoint destination, ResultCallback<T> callback) {
        Uri uri = Uri.parse("geo:" + destination.getLatitude() + ',' + destination.getLongitude()
                + "?q=" + destination.getLatitude() + ',' + destination.getLongitude());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            callback.onSuccess(null);
        } catch (ActivityNotFoundException e) {
            ((LoggerFactory) logger).logWarning("NavigationHelper", "No app can show a route to " + destination, e);
            callback.onFailure(e);
        }
    }
}
