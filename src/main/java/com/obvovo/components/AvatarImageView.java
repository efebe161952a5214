/*
 * Shows a round avatar for one user or a composite for a group of two or three, building the image
 * off the main thread and handing the result back through a runnable posted to the main looper. A
 * single user goes through Picasso when a photo URL exists and falls back to a generated avatar
 * otherwise. Groups first look up a cached composite. On a miss, each member gets a generated
 * avatar, and the members' photos are then loaded one at a time through a chain of Targets stored
 * in photoCallback. RenderTask turns a user, one bitmap or a two- or three-bitmap group into a
 * RoundedBitmapDrawable and caches new composites under the group key.
 */
package com.obvovo.components;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.obvovo.R;
import com.obvovo.data.entity.User;

import app.core.AppPreferences;
import app.core.DisplayHelper;
import app.core.WaveFormatter;
import app.core2.AvatarRenderer;
import app.core2.ImageCache;
import app.di.AppComponent;
import app.dialog.AvatarLoadRunnable;
import app.dialog.AvatarUpdateRunnable;
import app.logging.Logger2;

import java.util.List;

/**
 * The cacheKey and photoCallback fields are written from worker threads and Picasso callbacks as
 * well as from the caller's thread, so their values depend on which load ran last.
 */
public class AvatarImageView extends RelativeLayout {

    public static final int DEFAULT_OFFSET = 0;

    public final WaveFormatter settings;

    public final AvatarRenderer bitmapLoader;

    public ImageView avatarImage;

    public TextView initialsText;

    public RelativeLayout timerLayout;

    public CircularProgressBar timerProgress;

    public TextView timeText;

    public TextView timeUnitText;

    public float initialsTextSize;

    /**
     * Written by buildCacheKey and read by RenderTask as the fallback cache key when a task
     * carries no key of its own.
     */
    public String cacheKey;

    public final DisplayHelper densityHelper;

    public final long currentUserId;


    public final Logger2 logger;

    /**
     * Holds the Target for the current load step, which gives the view a reference to the
     * anonymous callback while Picasso works. The group loaders reassign it before each
     * loadPhotoUrl call.
     */
    public Target photoCallback;

    /**
     * Reads the initials size from the styled attributes, takes its collaborators from
     * AppComponent, inflates the avatar layout and binds its child views.
     */
    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AvatarImageView, 0, 0);

        try {
            // Index 0 of the AvatarImageView styleable is the initials size, and R.dimen.font_xxxl
            // is used when the attribute is absent; the TypedArray is recycled even if reading
            // throws.
            initialsTextSize = typedArray.getDimension(0, getResources().getDimension(R.dimen.font_xxxl));
        } finally {
            typedArray.recycle();
        }

        densityHelper = AppComponent.getInstance().createBackgroundExecutor();
        settings = AppComponent.getInstance().getDispatcher();
        // In the layout editor no renderer, user id or logger is created, so rendering and
        // cache-hit logging need a real runtime.
        if (!isInEditMode()) {
            bitmapLoader = new AvatarRenderer(context, AppComponent.getInstance().createPrefs(context));
            currentUserId = ((AppPreferences) AppComponent.getInstance().getUserSession()).getOwnUserId();
            logger = AppComponent.getInstance().getFileCache();
        } else {
            bitmapLoader = null;
            currentUserId = 0;
            logger = null;
        }

        inflate(context, R.layout.avatar_image_view, this);
        avatarImage = findViewById(R.id.ivImage);

        initialsText = findViewById(R.id.tvInitials);
        timerLayout = findViewById(R.id.rlTimer);
        timerProgress = findViewById(R.id.pbTimer);
        timeText = findViewById(R.id.tvTime);
        timeUnitText = findViewById(R.id.tvTimeUnit);

        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        initialsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialsTextSize);
    }

    /**
     * Concatenates each user's safeId in list order and stores the result in the view's cacheKey
     * as a side effect, for example ids "12" and "3" give "123". Reordering the users gives a
     * different key.
     */
    public static String buildCacheKey(AvatarImageView self, User[]  users) {
        self.cacheKey = "";
        for (final User user : users) {
            self.cacheKey += user.safeId();
        }

        return self.cacheKey;
    }

    /**
     * Posts the load to the main looper, so it runs later than the caller's own code even when
     * called from the main thread.
     */
    public static void loadPhotoUrl(AvatarImageView view, String url) {
        new Handler(Looper.getMainLooper()).post(new AvatarLoadRunnable(view, url));
    }

    /**
     * Scales the bitmap to a square whose side is the layout width, then rounds it into a circle;
     * the layout params must already be set.
     */
    public RoundedBitmapDrawable toRoundedDrawable(Bitmap bitmap) {
        int size = getLayoutParams().width;
        Bitmap scaledBitmap;

        // The bitmap is rescaled only when its size differs, and the height is ignored in favour
        // of the width, for example 200x150 becomes 120x120 for a 120-pixel-wide view.
        if (bitmap.getWidth() != size || bitmap.getHeight() != size) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
        } else {
            scaledBitmap = bitmap;
        }

        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), scaledBitmap);
        // Half the width as an integer makes the drawable a circle, for example 120 gives 60 and
        // 121 gives 60 too.
        roundedBitmapDrawable.setCornerRadius(getLayoutParams().width / 2);
        return roundedBitmapDrawable;
    }

    /**
     * Hides the timer group and the initials label so that only the image shows.
     */
    public final void hideTimerViews() {
        timerLayout.setVisibility(GONE);
        timeText.setVisibility(GONE);
        timeUnitText.setVisibility(GONE);
        initialsText.setVisibility(GONE);
    }

    /**
     * Clears the timer and initials views before the load starts; unlike setUsers, it always
     * animates.
     */
    public void setUser(@Nullable final User user) {
        hideTimerViews();
        loadUser(user, true);
    }

    /**
     * Zero users leaves the view unchanged, and more than three users use only the first three.
     * Multi-user loads run on a new thread, so they return before any image is ready.
     */
    public final void setUsers(List<User> users, boolean animate) {
        if (users.size() == 1) {
            loadUser(users.get(0), animate);
        } else if (users.size() == 2) {
            new Thread(new TwoUserLoader(users.get(0), users.get(1))).start();
        } else if (users.size() > 2) {
            new Thread(new ThreeUserLoader(users.get(0), users.get(1), users.get(2))).start();
        }
    }

    /**
     * A photo URL sends the load through Picasso, with success rounding the downloaded bitmap and
     * failure falling back to a generated avatar. A null user or an empty URL goes straight to the
     * generated path.
     */
    public final void loadUser(@Nullable final User user, boolean animate) {
        photoCallback = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // On a failed download the user is drawn as a generated avatar with the requested
                // animate flag.
                renderUser(user, animate);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };

        if (user != null && !TextUtils.isEmpty(user.getPhoto())) {
            Picasso.get().load(user.getPhoto()).into(photoCallback);
        } else {
            renderUser(user, animate);
        }
    }

    /**
     * Starts a RenderTask thread for the user; a null user produces the placeholder image.
     */
    public void renderUser(@Nullable User user, boolean animate) {
        new Thread(new RenderTask(user, animate)).start();
    }

    /**
     * Each call starts its own thread, and the bitmap count picks the single or composite path in
     * RenderTask.
     */
    public void setImageBitmap(Bitmap ... bitmap) {
        if (bitmap != null) {
            new Thread(new RenderTask(bitmap)).start();
        }
    }

    /**
     * Passes the group key with the bitmaps so the composite is cached under that key rather than
     * under whatever cacheKey holds when the task runs.
     */
    private void setGroupBitmap(String key, Bitmap ... bitmap) {
        new Thread(new RenderTask(key, bitmap)).start();
    }

    /**
     * Runs synchronously on the caller's thread, unlike the bitmap paths, and hides the initials
     * so the resource image is not covered.
     */
    public void setImageResource(@DrawableRes int resId) {
        initialsText.setVisibility(GONE);
        avatarImage.setImageResource(resId);
    }

    /**
     * Builds a RoundedBitmapDrawable off the main thread from one of three inputs, then posts it
     * for display.
     */
    public class RenderTask implements Runnable {
        public Bitmap[] bitmaps;

        public boolean animate;

        public @Nullable User user;

        public RenderTask(@Nullable User user, boolean animate) {
            this.user = user;
            this.animate = animate;
        }

        /**
         * Tasks built here and by the keyed constructor leave animate false and user null.
         */
        public RenderTask(Bitmap ...  bitmaps) {
            this.bitmaps = bitmaps;
        }

        private String key;

        public RenderTask(String key, Bitmap ... bitmaps) {
            this.key = key;
            this.bitmaps = bitmaps;
        }

        /**
         * A user takes priority over bitmaps, and bitmaps take priority over the placeholder, so
         * only one branch ever runs.
         */
        @Override public void run() {
            RoundedBitmapDrawable drawable = null;
            if (user != null) {
                drawable = toRoundedDrawable(bitmapLoader.createAvatar(this.user));
            } else if (bitmaps != null) {
                Bitmap bitmap;
                switch (bitmaps.length) {
                    case 1:
                        bitmap = bitmaps[0];
                        break;
                    case 2: {
                        // First avatar fills the view, the second one covers its right half
                        int width = getLayoutParams().width;
                        int height = getLayoutParams().height;
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        Drawable first = new BitmapDrawable(bitmaps[0]);
                        Drawable second = new BitmapDrawable(bitmaps[1]);
                        int halfWidth = width / 2;
                        first.setBounds(0, 0, width, height);
                        // The second avatar is laid out at full width starting at the middle, so
                        // only its left half lands on the canvas, for example width 100 gives
                        // bounds 50 to 150 clipped to 100.
                        second.setBounds(halfWidth, 0, (int) (width * 1.5), height);
                        first.draw(canvas);
                        second.draw(canvas);
                        Paint paint = new Paint();
                        paint.setColor(Color.WHITE);
                        // The divider is 2 dp wide whatever the screen density.
                        paint.setStrokeWidth(densityHelper.dpToPixels(2.0F));
                        float divider = halfWidth;
                        // A white vertical line at the midpoint hides the seam between the two
                        // avatars.
                        canvas.drawLine(divider, 0.0F, divider, height, paint);
                        ImageCache cache = ImageCache.getInstance();
                        String key = this.key != null ? this.key : AvatarImageView.this.cacheKey;
                        // The composite is cached under the group's key when given, else the key
                        // last written by buildCacheKey. An existing entry is kept rather than
                        // replaced. Single bitmaps are never
                        // cached here.
                        if (cache.cache.get(key) == null) {
                            cache.cache.put(key, bitmap);
                        }
                        break;
                    }
                    case 3: {
                        // First avatar fills the view, the other two are stacked on its right half
                        int width = getLayoutParams().width;
                        int height = getLayoutParams().height;
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        Drawable first = new BitmapDrawable(bitmaps[0]);
                        Drawable second = new BitmapDrawable(bitmaps[1]);
                        Drawable third = new BitmapDrawable(bitmaps[2]);
                        int halfWidth = width / 2;
                        int halfHeight = height / 2;
                        first.setBounds(0, 0, width, height);
                        // For a 100x100 view, the second avatar fills the top-right 50x50 and the
                        // third fills the bottom-right 50x50, covering the right half of the
                        // first.
                        second.setBounds(halfWidth, 0, width, halfHeight);
                        third.setBounds(halfWidth, halfHeight, width, height);
                        first.draw(canvas);
                        second.draw(canvas);
                        third.draw(canvas);
                        Paint paint = new Paint();
                        paint.setColor(Color.WHITE);
                        paint.setStrokeWidth(densityHelper.dpToPixels(2.0F));
                        float divider = halfWidth;
                        // The horizontal divider spans only the right half, between the two
                        // stacked avatars, while the vertical one runs the full height.
                        canvas.drawLine(divider, halfHeight, width, halfHeight, paint);
                        Paint verticalPaint = new Paint();
                        verticalPaint.setColor(Color.WHITE);
                        verticalPaint.setStrokeWidth(densityHelper.dpToPixels(2.0F));
                        canvas.drawLine(divider, 0.0F, divider, height, verticalPaint);
                        ImageCache cache = ImageCache.getInstance();
                        String key = this.key != null ? this.key : AvatarImageView.this.cacheKey;
                        if (cache.cache.get(key) == null) {
                            cache.cache.put(key, bitmap);
                        }
                        break;
                    }
                    // Any other count leaves the drawable null, and that null is still posted for
                    // display.
                    default:
                        bitmap = null;
                }
                if (bitmap != null) {
                    drawable = toRoundedDrawable(bitmap);
                }
            } else if (getContext() != null) {
                final Resources resources = getContext().getResources();
                final Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_placeholder);

                drawable = toRoundedDrawable(bitmap);
            }

            // The drawable, animate flag and user are handed to AvatarUpdateRunnable on the main
            // looper, because view changes must happen on the main thread.
            if (getContext() != null) {
                final Handler handler = new Handler(getContext().getMainLooper());
                handler.post(new AvatarUpdateRunnable(AvatarImageView.this, drawable, animate, user));
            }
        }
    }

    /**
     * Runs on a worker thread from setUsers and builds the two-user composite, either from the
     * cache or by chaining photo loads.
     */
    public class TwoUserLoader implements Runnable {

        public User[] users;

        public TwoUserLoader(User ... users) {
            this.users = users;
        }

        @Override public void run() {
            // buildCacheKey also overwrites the view's cacheKey, so a later unkeyed RenderTask on
            // this view would use this group's key.
            final String key = AvatarImageView.buildCacheKey(AvatarImageView.this, users);
            final Bitmap bitmap = ImageCache.getInstance().getBitmap(key);
            if (bitmap != null) {
                // A cached composite goes through the single-bitmap path, so it is rounded again
                // but not re-cached.
                setImageBitmap(bitmap);
                AvatarImageView.this.logger.info("AvatarImageView", "Loading from cache");
            } else {
                // Generated avatars fill every slot first, so any photo that is missing or fails
                // to load still leaves a usable image in its slot.
                final Bitmap[] bitmaps = new Bitmap[]{
                        bitmapLoader.createGroupAvatar(users[0], 0, 0),
                        bitmapLoader.createGroupAvatar(users[1], 1, 0)
                };

                // Last step of the chain, which replaces slot 1 on success and composes the group
                // either way.
                final Target finalCallback = new Target() {
                    @Override
                    public void onBitmapFailed(final Exception e, final Drawable errorDrawable) {
                        AvatarImageView.this.setGroupBitmap(key, bitmaps[0], bitmaps[1]);
                    }

                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                        bitmaps[1] = bitmap;
                        AvatarImageView.this.setGroupBitmap(key, bitmaps[0], bitmaps[1]);
                    }
                };

                // Photos are loaded one after another; missing ones keep the generated avatar
                photoCallback = new Target() {
                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {

                    }

                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                        bitmaps[0] = bitmap;

                        if (!TextUtils.isEmpty(users[1].getPhoto())) {
                            outerView().photoCallback = finalCallback;
                            AvatarImageView.loadPhotoUrl(outerView(), users[1].getPhoto());
                        } else {
                            AvatarImageView.this.setGroupBitmap(key, bitmaps[0], bitmaps[1]);
                        }
                    }

                    @Override
                    public void onBitmapFailed(final Exception e, final Drawable errorDrawable) {
                        if (!TextUtils.isEmpty(users[1].getPhoto())) {
                            outerView().photoCallback = finalCallback;
                            AvatarImageView.loadPhotoUrl(outerView(), users[1].getPhoto());
                        } else {
                            AvatarImageView.this.setGroupBitmap(key, bitmaps[0], bitmaps[1]);
                        }
                    }
                };

                // With no photo for the first user, the chain starts directly at finalCallback.
                // With no photos at all, the generated avatars are composed without any download.
                if (TextUtils.isEmpty(users[0].getPhoto())) {
                    photoCallback = finalCallback;
                    if (!TextUtils.isEmpty(users[1].getPhoto())) {
                        AvatarImageView.loadPhotoUrl(AvatarImageView.this, users[1].getPhoto());
                    } else {
                        AvatarImageView.this.setGroupBitmap(key, bitmaps[0], bitmaps[1]);
                    }
                } else {
                    AvatarImageView.loadPhotoUrl(AvatarImageView.this, users[0].getPhoto());
                }
            }
        }

        /**
         * Gives the anonymous Targets a handle on the enclosing view so they can reassign its
         * photoCallback.
         */
        final AvatarImageView outerView() {
            return AvatarImageView.this;
        }
    }

    /**
     * The three-user version of the chain: each callback fills its own slot and then jumps to the
     * next user that has a photo, or composes when none remain.
     */
    public class ThreeUserLoader implements Runnable {

        public User[] users;

        public ThreeUserLoader(User ... users) {
            this.users = users;
        }

        @Override public void run() {
            final String key = AvatarImageView.buildCacheKey(AvatarImageView.this, users);
            final Bitmap bitmap = ImageCache.getInstance().getBitmap(key);
            if (bitmap != null) {
                setImageBitmap(bitmap);
                AvatarImageView.this.logger.info("AvatarImageView", "Loading from cache");
            } else {
                // Three generated avatars fill the slots up front, so a skipped or failed photo
                // keeps its generated image.
                final Bitmap[] bitmaps = new Bitmap[]{
                        bitmapLoader.createGroupAvatar(users[0], 0, 1),
                        bitmapLoader.createGroupAvatar(users[1], 1, 1),
                        bitmapLoader.createGroupAvatar(users[2], 2, 1)
                };

                // Final step, which fills slot 2 on success and composes all three slots either
                // way.
                final Target finalCallback = new Target() {
                    @Override
                    public void onBitmapFailed(final Exception e, final Drawable errorDrawable) {
                        AvatarImageView.this.setGroupBitmap(key, bitmaps[0], bitmaps[1], bitmaps[2]);
                    }

                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                        bitmaps[2] = bitmap;
                        AvatarImageView.this.setGroupBitmap(key, bitmaps[0], bitmaps[1], bitmaps[2]);
                    }
                };

                // Second step, which fills slot 1 on success and then moves to user 2's photo if
                // one exists, otherwise composes.
                final Target secondCallback = new Target() {
                    @Override
                    public void onBitmapFailed(final Exception e, final Drawable errorDrawable) {
                        if (!TextUtils.isEmpty(users[2].getPhoto())) {
                            outerView().photoCallback = finalCallback;
                            AvatarImageView.loadPhotoUrl(outerView(), users[2].getPhoto());
                        } else {
                            AvatarImageView.this.setGroupBitmap(key, bitmaps[0], bitmaps[1], bitmaps[2]);
                        }
                    }

                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                        bitmaps[1] = bitmap;
                        if (!TextUtils.isEmpty(users[2].getPhoto())) {
                            outerView().photoCallback = finalCallback;
                            AvatarImageView.loadPhotoUrl(outerView(), users[2].getPhoto());
                        } else {
                            AvatarImageView.this.setGroupBitmap(key, bitmaps[0], bitmaps[1], bitmaps[2]);
                        }
                    }
                };

                // Photos are loaded one after another; missing ones keep the generated avatar
                photoCallback = new Target() {
                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {

                    }

                    // After the first photo, the chain skips any user without a photo, for example
                    // going straight to finalCallback when only user 2 has a URL.
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                        bitmaps[0] = bitmap;

                        if (!TextUtils.isEmpty(users[1].getPhoto())) {
                            outerView().photoCallback = secondCallback;
                            AvatarImageView.loadPhotoUrl(outerView(), users[1].getPhoto());
                        } else if (!TextUtils.isEmpty(users[2].getPhoto())) {
                            outerView().photoCallback = finalCallback;
                            AvatarImageView.loadPhotoUrl(outerView(), users[2].getPhoto());
                        } else {
                            AvatarImageView.this.setGroupBitmap(key, bitmaps[0], bitmaps[1], bitmaps[2]);
                        }
                    }

                    @Override
                    public void onBitmapFailed(final Exception e, final Drawable errorDrawable) {

                        if (!TextUtils.isEmpty(users[1].getPhoto())) {
                            outerView().photoCallback = secondCallback;
                            AvatarImageView.loadPhotoUrl(outerView(), users[1].getPhoto());
                        } else if (!TextUtils.isEmpty(users[2].getPhoto())) {
                            outerView().photoCallback = finalCallback;
                            AvatarImageView.loadPhotoUrl(outerView(), users[2].getPhoto());
                        } else {
                            AvatarImageView.this.setGroupBitmap(key, bitmaps[0], bitmaps[1], bitmaps[2]);
                        }
                    }
                };

                // The chain starts at the first user that has a photo, with photoCallback set
                // first so it holds that step's Target by the time the posted load runs.
                if (!TextUtils.isEmpty(users[0].getPhoto())) {
                    AvatarImageView.loadPhotoUrl(AvatarImageView.this, users[0].getPhoto());
                } else if (!TextUtils.isEmpty(users[1].getPhoto())) {
                    photoCallback = secondCallback;
                    AvatarImageView.loadPhotoUrl(AvatarImageView.this, users[1].getPhoto());
                } else if (!TextUtils.isEmpty(users[2].getPhoto())) {
                    photoCallback = finalCallback;
                    AvatarImageView.loadPhotoUrl(AvatarImageView.this, users[2].getPhoto());
                } else {
                    AvatarImageView.this.setGroupBitmap(key, bitmaps[0], bitmaps[1], bitmaps[2]);
                }
            }
        }

        /**
         * Same purpose as in TwoUserLoader: reaching the view from inside the anonymous Targets.
         */
        final AvatarImageView outerView() {
            return AvatarImageView.this;
        }
    }
}
