/*
 * Builds a chat bubble that plays an audio message. The bubble type picks the layout, tint color
 * and button margin. setAudioUrl starts a background task that finds a local path for the audio:
 * the URL itself when it starts with '/', an existing file in the cache's audio folder, or a fresh
 * download there. Once a path exists, the task prepares a MediaPlayer off the main thread. The
 * playback fields paused, playPosition, progressShown and progress are shared by togglePlayPause,
 * drawPlayPauseProgress and stopPlayback. View changes made from worker code are posted to the
 * main thread through ThreadUtils.
 */
package com.obvovo.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.obvovo.R;

import app.concurrent.ThreadUtils;
import app.core.WaveFormatter;
import app.di.AppComponent;
import app.logging.Logger2;
import kotlin.Unit;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioBubble extends RelativeLayout {
    public String audioUrl;
    public String fileName;
    /**
     * Holds the player's length in milliseconds, set in onPrepared; setDuration only formats its
     * argument and does not write this field.
     */
    public int duration;
    public int bubbleType;
    public AudioBubbleListener listener;
    public AppCompatImageView bubbleBackground;
    public View progressionView;
    public TextView durationText;
    public AppCompatImageView playPauseButton;
    public AppCompatImageView playPauseBackground;
    public @NonNull
    final
    WaveFormatter durationFormatter = AppComponent.getInstance2().getDispatcher();
    public @NonNull final
    Logger2 logger = AppComponent.getInstance2().getFileCache();
    public int layoutRes;
    public int btnMargin;
    public String audioPath;
    /**
     * False while prepareAsync is pending; it becomes true only in onPrepared.
     */
    public boolean prepared;
    public boolean paused;
    /**
     * Set in onPrepared: 1 for clips longer than 5000 ms, otherwise 5.
     */
    public int progressStep;
    public int lastPosition;
    public int maxProgress;
    public int playPosition;
    public int progress;
    public MediaPlayer mediaPlayer;
    /**
     * Latches once the drawn position passes playSize + btnMargin, so drawPlayPauseProgress stops
     * redrawing unless forced; stopPlayback clears it.
     */
    public boolean progressShown;
    public boolean completed;
    public ImageView progressionImage;
    public int colorRes;

    public interface AudioBubbleListener {

    }

    /**
     * Type 1 selects the "other" layout, color and margin; any other value, including 0, selects
     * the "me" variants.
     */
    public AudioBubble(Context context, int type, AudioBubbleListener listener) {
        super(context);

        bubbleType = type;
        this.listener = listener;
        if (type == 1) {
            layoutRes = R.layout.chat_item_audio_other;
            colorRes = R.color.primary_grey_light;
            btnMargin = getResources().getDimensionPixelOffset(R.dimen.chat_btn_play_pause_margin_other);
        } else {
            layoutRes = R.layout.chat_item_audio_me;
            colorRes = R.color.primary_blue_light;
            btnMargin = getResources().getDimensionPixelOffset(R.dimen.chat_btn_play_pause_margin_me);
        }

        // Passing this as root attaches the layout to the bubble and returns the bubble, so the
        // lookups below search its children.
        View view = View.inflate(context, layoutRes, this);

        bubbleBackground = view.findViewById(R.id.ivBubbleBackground);
        durationText = view.findViewById(R.id.tvAttachmentDuration);
        playPauseButton = view.findViewById(R.id.ivBtnPlayPause);
        playPauseBackground = view.findViewById(R.id.ivBtnPlayPauseBackground);
        progressionImage = view.findViewById(R.id.ivAttachmentDurationProgression);
        progressionView = view.findViewById(R.id.vProgression);

        playPauseButton.setOnClickListener(new ClickHandler(this));
    }

    public static void updateProgressionBubble(AudioBubble audioBubble, int width) {
        audioBubble.setProgressionBubble(width);
    }

    /**
     * The lazy group takes the text after the first "%2F" up to the first "?alt=": for
     * "o%2Fchats%2Fa.m4a?alt=media" fileName becomes "chats%2Fa.m4a", with the inner "%2F" kept
     * literally. With no match, fileName keeps its previous value.
     */
    public void setAudioUrl(String url) {
        audioUrl = url;
        String pattern = "%2F(.*?)\\?alt=";

        Pattern r = Pattern.compile(pattern);

        // Now create matcher object.
        Matcher m = r.matcher(audioUrl);
        if (m.find()) {
            fileName = m.group(1);
        }

        // No arguments are passed because the task reads audioUrl and fileName straight from this
        // bubble.
        new AudioDownloadTask().execute(new String[0]);
    }

    /**
     * Formatting runs on the calling thread; only the text update is posted to the main thread.
     */
    public void setDuration(int count) {
        String formatted = durationFormatter.formatCount(count);
        ThreadUtils.Companion.runOnMainThread(() -> {
            durationText.setText(formatted);
            return Unit.INSTANCE;
        });
    }

    private void setPlayPauseProgress(final Bitmap bitmap) {
        ThreadUtils.Companion.runOnMainThread(() -> {
            playPauseButton.setImageBitmap(bitmap);
            return Unit.INSTANCE;
        });
    }

    /**
     * The width is written into the view's own params on the calling thread; setLayoutParams is
     * posted to the main thread so the view is laid out again with the new width.
     */
    private void setProgressionBubble(final int width)
    {

        RelativeLayout.LayoutParams vd = (RelativeLayout.LayoutParams) progressionView.getLayoutParams();
        vd.width = width;
        ThreadUtils.Companion.runOnMainThread(() -> {
            progressionView.setLayoutParams(vd);
            return Unit.INSTANCE;
        });
    }


    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, which hands
     * preparePlayer back off the main thread.
     */
    public class AudioDownloadTask extends AsyncTask<String, Void, Void> {
        public AudioDownloadTask() {}

        @Override
        public Void doInBackground(String... params) {
            downloadAudio(AudioBubble.this);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            ThreadUtils.Companion.executeOffMainThread(() -> {
                preparePlayer();
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Checks run in order: a leading '/' path is used as-is, then an existing cached file, then a
     * download. On any failure audioPath is left unchanged, so preparePlayer returns early while
     * it is null.
     */
    @WorkerThread
    public static void downloadAudio(AudioBubble audioBubble) {
        String localFile;
        String audioUrl = audioBubble.audioUrl;
        if (audioUrl != null && audioUrl.length() > 0 && audioBubble.audioUrl.charAt(0) == '/') {
            audioBubble.logger.info("AudioBubble", "Found local file path as URL, avoiding download of " + audioBubble.audioUrl);
            // on android, if the url start with a `/`, this means it comes from the phone's fs and we
            // can use it as-is.
            audioBubble.audioPath = audioBubble.audioUrl;
            return;
        }

        localFile = audioBubble.getLocalCachedAudioPath();
        if (localFile != null) {
            audioBubble.audioPath = localFile;
            audioBubble.logger.info("AudioBubble", "Final audio already at path " + audioBubble.audioPath);
            return;
        }

        try {
            audioBubble.logger.info("AudioBubble", "DownloadAudioFile " + audioBubble.audioUrl);

            URL url = new URL(audioBubble.audioUrl);
            // The file bytes are read below through FirebasePerfUrlConnection.openStream(url), not
            // from this connection object.
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();

            // download the file
            File file = audioBubble.getAudioFile(audioBubble.fileName);
            try (InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192);
                 OutputStream output = new FileOutputStream(file)) {

                // Copies in 1024-byte chunks from an 8192-byte buffered stream until read returns
                // -1.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
                throw e;
            }
            audioBubble.audioPath = file.getPath();
            audioBubble.logger.info("AudioBubble", "Final audio downloaded to path " + audioBubble.audioPath);
        } catch (Exception e) {
            audioBubble.logger.error("AudioBubble", "Download error of " + audioBubble.audioUrl, e);
        }
    }

    /**
     * When not paused, the dark-blue pause icon goes on the background image; otherwise the play
     * icon does. Both branches force a redraw of the progress overlay, so progressShown cannot
     * suppress it.
     */
    public static void togglePlayPause(AudioBubble audioBubble) {
        if (!audioBubble.paused) {
            Drawable drawable;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                drawable = VectorDrawableCompat.create(audioBubble.getResources(), R.drawable.ic_pause, null);
            } else {
                drawable = ContextCompat.getDrawable(audioBubble.getContext(), R.drawable.ic_pause);
            }

            DrawableCompat.setTint(drawable, audioBubble.getResources().getColor(R.color.primary_blue_dark));
            audioBubble.playPauseBackground.setImageDrawable(drawable);
            audioBubble.drawPlayPauseProgress(audioBubble.playPosition, true);
        } else {
            audioBubble.showPlayIcon();
            audioBubble.drawPlayPauseProgress(audioBubble.playPosition, true);
        }
    }

    /**
     * Returns a path only for an existing regular file; any exception, including an invalid name,
     * is logged and gives null.
     */
    @Nullable
    @WorkerThread
    private String getLocalCachedAudioPath() {
        try {
            File file = getAudioFile(fileName);
            if (file.isFile()) {
                return file.getPath();
            }
        } catch (Exception e) {
            logger.error("AudioBubble", "Failed to check for local " + fileName, e);
        }

        return null;
    }


    /**
     * The fill width is position - btnMargin. With btnMargin 10 and playSize 40, position 30 fills
     * 20 of 40 px. Position 55 exceeds 50, so progressShown is set and later unforced calls draw
     * nothing. The icon is play while paused, pause otherwise.
     */
    public final void drawPlayPauseProgress(int position, boolean force) {
        int playSize = getResources().getDimensionPixelOffset(R.dimen.chat_btn_play_pause_size);
        if ((position > btnMargin && !progressShown) || force) {
            Drawable drawable;
            int res = paused ? R.drawable.ic_play : R.drawable.ic_pause;
            int color = colorRes;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                drawable = VectorDrawableCompat.create(getResources(), res, null);
            } else {
                drawable = ContextCompat.getDrawable(getContext(), res);
            }

            DrawableCompat.setTint(drawable, getResources().getColor(color));

            // The vector is rasterized at its intrinsic size. createProgressBitmap then copies it
            // unscaled, clipped to playSize by playSize.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            bitmap = createProgressBitmap(bitmap, playSize, playSize, position - btnMargin);
            setPlayPauseProgress(bitmap);
            if (position > playSize + btnMargin) {
                progressShown = true;
            }
        }
    }

    /**
     * Creates cache/audio on demand and ignores the mkdir result. The canonical check rejects
     * names such as "../x" that would resolve outside the folder.
     */
    @WorkerThread
    public final File getAudioFile(@NonNull String id) {
        File audioDir = new File(getContext().getCacheDir(), "audio");
        if (!audioDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            audioDir.mkdir();
        }

        File file = new File(audioDir, id);
        if (!isInsideDir(audioDir, file)) {
            throw new IllegalArgumentException("Invalid audio file name: " + id);
        }
        return file;
    }

    /**
     * The appended separator stops a sibling such as "audio2/x" from matching "audio". A name that
     * resolves to the folder itself fails too, because it lacks the trailing separator. An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(@NonNull File dir, @NonNull File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @NonNull
    public final Bitmap createProgressBitmap(Bitmap bitmap, int width, int height, int progress) {
        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Clearing to transparent keeps the icon hidden beyond the filled width.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#BAB399"));
        canvas.drawRect(0.0f, 0.0f, progress, height, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Any earlier player is released before a new one is made. prepareAsync returns at once, and
     * prepared stays false until onPrepared. Exceptions from setDataSource or setup are only
     * logged.
     */
    @WorkerThread
    public final void preparePlayer() {
        if (audioPath == null) {
            return;
        }

        prepared = false;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    duration = mediaPlayer.getDuration();

                    if (duration > 5000) {
                        progressStep = 1;
                    } else {
                        progressStep = 5;
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    logger.warn("AudioBubble", "Error: " + what + " extra: " + extra, null);
                    // Returning false lets the player go on to its completion listener, if one is
                    // set.
                    return false;
                }
            });

            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            logger.warn("AudioBubble", "Error preparing audio", e);
        }
    }

    /**
     * Touches the view directly, so it must run on the main thread; stopPlayback posts it there.
     */
    public final void showPlayIcon() {
        Drawable drawable;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_play, null);
        } else {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_play);
        }

        DrawableCompat.setTint(drawable, getResources().getColor(R.color.primary_blue_dark));
        playPauseBackground.setImageDrawable(drawable);
    }

    /**
     * Acts only while the player is playing and not already paused. A stopped MediaPlayer must be
     * prepared again, so preparePlayer runs off the main thread, releasing this instance and
     * building a new one.
     */
    public void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying() && !paused) {
            paused = true;
            mediaPlayer.stop();
            playPosition = 0;
            progressShown = false;
            completed = false;

            ThreadUtils.Companion.executeOffMainThread(() -> {
                preparePlayer();
                return Unit.INSTANCE;
            });
            // The posted lambda reads progress when it runs, so it is already 0 and the
            // progression bar shrinks to zero width.
            progress = 0;
            ThreadUtils.Companion.runOnMainThread(() -> {
                showPlayIcon();
                setProgressionBubble(progress);
                return Unit.INSTANCE;
            });
        }
    }
}
