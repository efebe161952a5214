/*
 * Handles map marker clicks. It reads the marker's Bundle tag, tells the callback whether a user
 * marker or a meeting point was clicked, and starts a bounce animation on a Handler.
 * BounceAnimator redraws the icon through a FileHelper every 16 ms for 100 ms. When the tag said
 * expanded at click time, it then sets a final icon. Finally it flips the tag's marker_is_expanded
 * flag. The Bundle tag is shared state: it is read on click and rewritten when an animation ends.
 */
package app.core2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.obvovo.R;

import app.di.AppComponent;
import app.logging.LoggerFactory;

public class MarkerClickListener implements GoogleMap.OnMarkerClickListener {

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates
     * this listener; every bounce frame runs on that thread.
     */
    @NonNull
    public final Handler handler;
    public MarkerClickCallback listener;
    public Runnable pendingBounce;
    /**
     * Clicking the marker whose tag msisdn equals this value skips the bounce.
     */
    public String ownMsisdn;

    public interface MarkerClickCallback {
        void onUserMarkerClick(Marker marker, String msisdn, boolean silent);

        void onMeetingPointClick(Marker marker, boolean silent);
    }

    public MarkerClickListener(MarkerClickCallback listener, String ownMsisdn) {
        this.handler = new Handler();
        this.listener = listener;
        this.ownMsisdn = ownMsisdn;
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        boolean showBounceAnimation = true;

        if (listener != null) {
            // Every clicked marker needs a Bundle tag. Meeting points carry
            // marker_is_meeting_point set to true; user markers need a non-null msisdn for the
            // equals call.
            boolean isMeetingPoint = ((Bundle) marker.getTag()).getBoolean("marker_is_meeting_point", false);
            if (!isMeetingPoint) {
                boolean isNotOwner = !((Bundle) marker.getTag()).getString("msisdn").equals(ownMsisdn);
                // silent is true when the tag says the marker is not expanded.
                listener.onUserMarkerClick(marker, ((Bundle) marker.getTag()).getString("msisdn"),
                        !((Bundle) marker.getTag()).getBoolean("marker_is_expanded"));
                // Meeting points still bounce, and so does every marker when no callback is set.
                showBounceAnimation = isNotOwner;
            } else {
                listener.onMeetingPointClick(marker, !((Bundle) marker.getTag()).getBoolean("marker_is_expanded"));
            }
        }

        // Start bouncing animation
        if (showBounceAnimation) {
            final long start = SystemClock.uptimeMillis();

            // Removes any earlier bounce still queued, so two animations never interleave on one
            // handler.
            handler.removeCallbacks(pendingBounce);
            pendingBounce = new BounceAnimator(start,
                    ((Bundle) marker.getTag()).getBoolean("marker_is_expanded"), marker, handler);
            handler.post((BounceAnimator) pendingBounce);
        }

        // Returning true consumes the click, so the map skips its default camera move and info
        // window.
        return true;
    }

    public class BounceAnimator implements Runnable {
        public final long startTime;
        public final boolean expanding;
        @NonNull public final Marker marker;
        @NonNull public final Handler handler;
        @NonNull public final FileHelper iconRenderer;

        public BounceAnimator(long startTime, boolean expanding, Marker marker, Handler handler) {
            this.startTime = startTime;
            this.marker = marker;
            this.handler = handler;
            this.expanding = expanding;
            this.iconRenderer = new FileHelper(AppComponent.mContext, AppComponent.getInstance().createSqlHelper(AppComponent.mContext));
        }

        @Override
        public void run() {
            // Example: 40 ms after the click, t is 0.4; if expanding, it becomes 0.6. So an
            // expanding bounce runs t from 1 down to 0.
            long elapsed = SystemClock.uptimeMillis() - startTime;
            long duration = 100;
            float t = elapsed / (float) duration;
            Bitmap iconBg;

            if (expanding) {
                t = 1 - t;
            }

            // The last frame can arrive after 100 ms, so t is clamped to the range 0 to 1 before
            // rendering.
            if (t > 1) {
                t = 1.0f;
            } else if (t < 0) {
                t = 0.0f;
            }

            Bundle data = (Bundle) marker.getTag();

            // Without a Bundle tag nothing is drawn or reposted, and only an error is logged.
            if (data != null) {
                if (data.getBoolean("marker_is_meeting_point", false)) {
                    iconBg = iconRenderer.renderMeetingPoint(t, marker.getTitle(), marker.getSnippet(), data);
                } else {
                    iconBg = iconRenderer.renderUserMarker(t, marker.getTitle(), marker.getSnippet(), data);
                }

                if (iconBg != null) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconBg));
                }

                // Post a new animation callback until it finishes
                if (elapsed < duration) {
                    handler.postDelayed(this, 16);
                } else {
                    // Render after the animation is complete so it appears bigger/smaller
                    if (expanding) {
                        if (data.getBoolean("marker_is_meeting_point", false)) {
                            marker.setIcon(
                                BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_meeting_point)
                            );
                        } else {
                            Bitmap iconView = (Bitmap) data.getParcelable("marker_image");
                            iconBg = iconRenderer.renderExpandedImage(iconView);

                            if (iconBg != null) {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconBg));
                            } else {
                                marker.setIcon(null);
                            }
                        }
                    }
                    Bundle tag = (Bundle) marker.getTag();
                    // The flag flips only after the last frame, so a click during the animation
                    // still reads the old value.
                    tag.putBoolean("marker_is_expanded", !tag.getBoolean("marker_is_expanded"));
                    marker.setTag(tag);
                }
            } else {
                LoggerFactory.getLogger().error("MapMarkerBounce", "Bad marker " + marker + " tag", null);
            }
        }
    }
}
