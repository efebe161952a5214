/*
 * Presenter for a full-size image viewer that keeps the shown User, a WaveFormatter and a Picasso
 * Target. A loaded bitmap goes into the fragment's photo view. A failed load calls showProfile on
 * the model instead.
 */
package app.presenter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import app.core.WaveFormatter;
import app.navigator.ContactsNavigator;
import app.ui.BigImageViewerFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.obvovo.data.entity.User;

public class UserProfilePresenter extends BasePresenter<BigImageViewerFragment, ContactsNavigator> {
    public User user;
    public WaveFormatter prefs;
    public Target avatarTarget;

    public UserProfilePresenter(@NonNull BigImageViewerFragment bigImageViewerFragment, @NonNull ContactsNavigator contactsNavigator, WaveFormatter waveFormatter) {
        super(bigImageViewerFragment, contactsNavigator);
        this.prefs = waveFormatter;
        // Kept in a field because Picasso holds Targets only weakly, so a Target referenced
        // nowhere else could be collected before the image arrives.
        this.avatarTarget = new Target() {
            @Override
            public void onBitmapFailed(Exception exc, Drawable drawable) {
                UserProfilePresenter.this.model.showProfile();
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                ((BigImageViewerFragment) UserProfilePresenter.this.view).photoView.setImageBitmap(bitmap);
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
            }
        };
    }
}
