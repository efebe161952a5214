package app.core2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.obvovo.R;
import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.User;

import app.chat.UserSessionRepository;
import app.core.LocationSource;
import app.core.UserSettings;
import app.chat.WaveDataSource;
import app.core.WaveFormatter;
import app.dialog.CircleTransform;
import app.logging.Logger2;

/**
 * The three constructors put different types into the same Object fields. Each method casts to one
 * constructor's types, so calling it on a helper built another way throws ClassCastException.
 */
public class WaveHelper {

    // What these hold depends on the constructor used
    public Object source;
    public Object target;
    public Object fallback;

    public WaveHelper(UserSessionRepository userSessionRepository, UserSettings userSettings, LocationSource locationSource){
            this.target = userSessionRepository;
            this.source = userSettings;
            this.fallback = locationSource;
    }

    public WaveHelper(Context context, AvatarRenderer avatarRenderer, AvatarRenderer2 avatarRenderer2) {
        source = context;
        target = avatarRenderer;
        fallback = avatarRenderer2;
    }

    public WaveHelper(WaveDataSource waveDataSource, WaveFormatter waveFormatter2, Logger2 logger2) {
        this.source = waveDataSource;
        this.target = waveFormatter2;
        this.fallback = logger2;
    }

    /**
     * Return the avatar as Bitmap from a user profile,
     * it will be the provided photo or a cropped image with the name initial.
     * <p>
     * If the photo is not available or unable to crop, it will create a new image with the name initial.
     */
    public Bitmap loadAvatarBitmap(User rider) {
        Bitmap avatar = null;
        if (!TextUtils.isEmpty(rider.getPhoto())) {
            try {
                RequestCreator creator = Picasso.get().load(rider.getPhoto());
                creator.transform(new CircleTransform());
                // Picasso's get() loads synchronously and throws on the main thread. Any failure
                // leaves avatar null, which selects the initial-letter fallback.
                avatar = creator.get();
            } catch (Exception e) {
            }
        }

        //If the image was not loaded, we create an image with the name initial.
        if (avatar == null) {
            avatar = ((AvatarRenderer2) fallback).createAvatar(rider, (int) ((Context) source).getResources().getDimension(R.dimen.avatar_medium), (int) ((Context) source).getResources().getDimension(R.dimen.avatar_medium));
        }
        return avatar;
    }

    public void pushMeetingPoint() {
        GeoPoint meetingPoint = ((UserSettings) source).getLastLocation();
        // A point with latitude, longitude and radius all 0 counts as unset, so the location
        // source is asked instead.
        if ((meetingPoint.getLatitude() == 0f && meetingPoint.getLongitude() == 0f && meetingPoint.getRadius() == 0f)) {
            meetingPoint = ((LocationSource) fallback).getLocation();
        }
        // Nothing is pushed when the fallback point is also all zeros.
        if (meetingPoint.getLongitude() != 0f || meetingPoint.getLatitude() != 0f || meetingPoint.getRadius() != 0f) {
            ((UserSessionRepository) target).updateLocation(meetingPoint);
        }
    }
}
