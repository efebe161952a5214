/*
 * Single-argument callback for WavePresenter, with the type choosing the job. Type 0 receives a
 * push token and sends it to the server when it differs from the stored one. Any other type
 * receives an avatar file path, loads it as a bitmap into the presenter and posts DelegateRunnable
 * on the main looper. Missing input and failures are reported only through the presenter's logger.
 */
package app.presenter;

import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import app.core2.FileUris;
import app.navigator.BaseNavigatorActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.util.Objects;

public final class PushTokenOrAvatarTask implements Function1 {
    public final int type;
    public final WavePresenter presenter;

    public PushTokenOrAvatarTask(WavePresenter wavePresenter, int i) {
        this.type = i;
        this.presenter = wavePresenter;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                WavePresenter wavePresenter = this.presenter;
                String str = (String) obj;
                if (str != null) {
                    // Only send the token to the server when it changed
                    String str2 = wavePresenter.userSession.getPushToken();
                    // An empty stored token counts as changed, so the first token is sent. For
                    // example, stored "" with new "abc" sends, while stored "abc" with new "abc"
                    // only logs.
                    if (str2.isEmpty() || !str2.equals(str)) {
                        wavePresenter.settings.logInfo("WavePresenter", "Sending new push token to our server");
                        wavePresenter.sessionManager.sendTokenOverwrite(str, new SilencedPushCallback(wavePresenter));
                    } else {
                        wavePresenter.settings.logInfo("WavePresenter", "Push token did not change, not sending");
                    }
                } else {
                    wavePresenter.settings.logError("WavePresenter", "Failed to get push token 3", null);
                }
                return Unit.INSTANCE;
            default:
                WavePresenter wavePresenter2 = this.presenter;
                String str3 = (String) obj;
                Objects.requireNonNull(wavePresenter2);
                if (str3 != null) {
                    try {
                        // Converts the path into a Uri through FileUris with the activity's
                        // application context, so that MediaStore can read the image through the
                        // content resolver.
                        Uri uri = FileUris.getFileUri(((BaseNavigatorActivity) wavePresenter2.model).getApplicationContext(), new File(str3));
                        wavePresenter2.avatarBitmap = MediaStore.Images.Media.getBitmap(((BaseNavigatorActivity) wavePresenter2.model).getApplicationContext().getContentResolver(), uri);
                        new Handler(wavePresenter2.getContext().getMainLooper()).post(new DelegateRunnable(wavePresenter2));
                    } catch (Exception e2) {
                        wavePresenter2.settings.logError("WavePresenter", "Error loading wave avatar " + str3, e2);
                    }
                } else {
                    wavePresenter2.settings.logInfo("WavePresenter", "No user avatar for wave");
                }
                return Unit.INSTANCE;
        }
    }
}
