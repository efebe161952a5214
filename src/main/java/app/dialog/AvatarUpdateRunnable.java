/*
 * Puts an already prepared rounded drawable on an avatar view and decides whether initials overlay
 * it. Initials show only when showInitials is set and a user is given, and their colour depends on
 * whether that user has an id.
 */
package app.dialog;

import android.view.View;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.obvovo.R;
import com.obvovo.components.AvatarImageView;
import com.obvovo.data.entity.User;

public class AvatarUpdateRunnable implements Runnable {

    public final RoundedBitmapDrawable drawable;
    public final boolean showInitials;
    public final User user;
    public final AvatarImageView view;

    public AvatarUpdateRunnable(final AvatarImageView view, final RoundedBitmapDrawable drawable, final boolean showInitials, final User user) {
        this.view = view;
        this.drawable = drawable;
        this.showInitials = showInitials;
        this.user = user;
    }

    @Override
    public void run() {
        this.view.avatarImage.setImageDrawable(this.drawable);

        // If either condition is false, the initials view is set to GONE, so it takes no layout
        // space.
        if (this.showInitials && this.user != null) {
            this.view.initialsText.setVisibility(View.VISIBLE);
            this.view.initialsText.setText(this.user.getInitials());

            // A user with an id gets white initials; a user whose id is null gets
            // primary_blue_dark.
            if (this.user.getId() != null) {
                this.view.initialsText.setTextColor(this.view.getContext().getResources().getColor(R.color.primary_white));
            } else {
                this.view.initialsText.setTextColor(this.view.getContext().getResources().getColor(R.color.primary_blue_dark));
            }
        } else {
            this.view.initialsText.setVisibility(View.GONE);
        }
    }
}
