package app.core2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Marker;
import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.Place;
import com.obvovo.data.entity.User;

import java.util.HashMap;

import app.di.AppComponent;
import app.logging.Logger2;
import app.presenter.MapPresenter;
import app.usecase.ChatMigrationHelper;

/**
 * The markers of a wave map: one marker per member (keyed by msisdn), the meeting-point marker,
 * and the bitmaps they are drawn with (log tag "MarkerHelper").
 */
public class FileHelper {

    /**
     * Member markers by msisdn.
     */
    public final HashMap<String, Marker> markers = new HashMap<>();
    public final HashMap<String, User> users = new HashMap<>();
    @Nullable
    public GoogleMap map;
    @Nullable
    public Marker meetingPointMarker;
    @Nullable
    public Place meetingPoint;
    public MapPresenter.SelectionListener selectionListener;
    public MarkerClickListener.MarkerClickCallback markerClickCallback;
    @Nullable
    public GoToPositionListener goToPositionListener;
    @NonNull
    public final ChatMigrationHelper userRepository;
    @NonNull
    public final Context context;
    @NonNull
    public final Resources resources;
    @NonNull
    public final AvatarRenderer avatarRenderer;
    @NonNull
    public final Logger2 logger;
    @NonNull
    public final Logger2 tracker;
    /**
     * The own msisdn; its marker is the one that turns with the device heading.
     */
    public String ownMsisdn;
    public String currentIndex;
    /**
     * Set while the own marker is being turned.
     */
    public boolean animating;

    public FileHelper(@NonNull Context context, @NonNull AvatarRenderer avatarRenderer) {
        AppComponent component = AppComponent.getInstance();
        this.context = context;
        this.resources = context.getResources();
        this.avatarRenderer = avatarRenderer;
        this.userRepository = new ChatMigrationHelper(component.getAccountStore(), component.getUserSession());
        this.logger = component.getFileCache();
        this.tracker = logger;
        this.ownMsisdn = component.getUserSession().getOwnMsisdn();
        this.currentIndex = ownMsisdn;
        this.goToPositionListener = new GoToPositionListener() {
            @Override
            public void goToMeetingPoint() {
                moveTo(meetingPointMarker);
            }

            @Override
            public void goToMember(String msisdn) {
                moveTo(markers.get(msisdn));
            }

            @Override
            public void showAll() {
                if (map != null && !markers.isEmpty()) {
                    LatLngBounds.Builder bounds = LatLngBounds.builder();
                    for (Marker marker : markers.values()) {
                        bounds.include(marker.getPosition());
                    }
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 0));
                }
            }
        };
    }

    private void moveTo(@Nullable Marker marker) {
        if (map != null && marker != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15f));
            marker.showInfoWindow();
        }
    }

    @Nullable
    public Projection getProjection() {
        return map != null ? map.getProjection() : null;
    }

    /**
     * After a member's position changed: a member with no position loses the marker; the
     * selected member's marker shows its info window.
     */
    public void applyPosition(@NonNull String msisdn, @Nullable GeoPoint position, boolean selected) {
        Marker marker = markers.get(msisdn);
        if (position == null) {
            if (marker != null) {
                marker.remove();
                markers.remove(msisdn);
            }
            users.remove(msisdn);
        } else if (selected && marker != null) {
            marker.showInfoWindow();
        }
    }

    /**
     * The pin of a member: a round avatar (or a plain disc without one) in a white ring.
     */
    @NonNull
    public Bitmap createIcon(@Nullable Bitmap avatar) {
        int size = (int) (48 * resources.getDisplayMetrics().density);
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (avatar != null) {
            canvas.drawBitmap(avatar, null, new RectF(size * 0.1f, size * 0.1f, size * 0.9f, size * 0.9f), paint);
        } else {
            paint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
            canvas.drawCircle(size / 2f, size / 2f, size * 0.4f, paint);
        }
        return icon;
    }

    /**
     * A member marker opened to fraction t (0 closed, 1 open): a card with the title and snippet.
     */
    @Nullable
    public Bitmap renderUserMarker(float t, String title, String snippet, Bundle data) {
        return renderCard(t, title, snippet, Color.rgb(0x1E, 0x6F, 0xD9));
    }

    /**
     * The meeting-point marker opened to fraction t.
     */
    @Nullable
    public Bitmap renderMeetingPoint(float t, String title, String snippet, Bundle data) {
        return renderCard(t, title, snippet, Color.rgb(0xD9, 0x6C, 0x00));
    }

    /**
     * The closed form of a member marker: its stored image as a pin, or null without one.
     */
    @Nullable
    public Bitmap renderExpandedImage(@Nullable Bitmap image) {
        return image != null ? createIcon(image) : null;
    }

    @Nullable
    private Bitmap renderCard(float t, String title, String snippet, int color) {
        float density = resources.getDisplayMetrics().density;
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(14 * density);
        String first = title != null ? title : "";
        String second = snippet != null ? snippet : "";
        Rect bounds = new Rect();
        text.getTextBounds(first.length() >= second.length() ? first : second, 0,
                Math.max(first.length(), second.length()), bounds);
        int fullWidth = (int) (bounds.width() + 24 * density);
        int height = (int) (48 * density);
        int width = Math.max(height, (int) (height + (fullWidth - height) * t));
        if (width <= 0) {
            return null;
        }
        Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(color);
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2f, height / 2f, background);
        if (t > 0.5f) {
            canvas.drawText(first, 12 * density, height / 2f - 2 * density, text);
            canvas.drawText(second, 12 * density, height / 2f + 14 * density, text);
        }
        return card;
    }

    /**
     * Receiver of "go to this member" requests of the map panel.
     */
    public interface GoToPositionListener {
        void goToMeetingPoint();

        void goToMember(String msisdn);

        void showAll();
    }
}
