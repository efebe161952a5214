package app.presenter;

import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;

import app.core2.FileUris;
import app.navigator.BaseNavigatorActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A single Function1 that does one of four jobs, chosen by the kind fixed at construction. For
 * kinds 0 to 2 it takes a push token argument and sends it through the matching presenter's sender
 * with a callback specific to that presenter. For kind 3 it treats the argument as a local image
 * path, decodes it into the presenter's qrImage bitmap and posts a view update to the main looper.
 * Each constructor pairs one presenter type with its kind, which is what makes the casts in invoke
 * hold.
 */
public final class AvatarLoader implements Function1<Object, Object> {
    /**
     * Ranges from 0 to 3 and is set only by the constructors. It selects how target and the
     * argument are cast in invoke.
     */
    public final int kind;
    /**
     * Held as Object and cast according to kind, so a target of the wrong type for its kind would
     * throw ClassCastException in invoke.
     */
    public final Object target;

    /**
     * Every branch casts the argument to String, so a non-String argument throws
     * ClassCastException; null is accepted.
     */
    @Override public final Object invoke(Object p1) {
        // kind 0 is ForgotPassword, 1 is Signin and 2 is Signup. The default covers kind 3,
        // Unidirectional. Every branch returns Unit.
        switch (this.kind) {
            case 0: {
                ForgotPasswordPresenter presenter = (ForgotPasswordPresenter)this.target;
                String p1String = (String)p1;
                String token = presenter.userSettings.getPushToken();
                // A non-null argument replaces the stored push token, and null keeps the stored one.
                if (p1String != null) {
                    if (!token.equals(p1String)) {
                        token = p1String;
                    }
                }
                presenter.pushTokenSender.sendTokenOverwrite(token, new ForgotPasswordUserCallback(presenter));

                return Unit.INSTANCE;
            }
            case 1: {
                SigninPresenter presenter = (SigninPresenter)this.target;
                String p1String = (String)p1;
                String token = presenter.prefs.getPushToken();
                // Same token choice as kind 0, but the code is requested through the repository
                // with a PushTokenCallback.
                if (p1String != null) {
                    if (!token.equals(p1String)) {
                        token = p1String;
                    }
                }
                presenter.repository.sendTokenOverwrite(token, new PushTokenCallback(presenter));

                return Unit.INSTANCE;
            }
            case 2: {
                SignupPresenter presenter = (SignupPresenter)this.target;
                String p1String = (String)p1;
                String token = presenter.userSettings.getPushToken();
                // Same token choice as kind 0, sent with a SignupUserCallback.
                if (p1String != null) {
                    if (!token.equals(p1String)) {
                        token = p1String;
                    }
                }
                presenter.pushTokenSender.sendTokenOverwrite(token, new SignupUserCallback(presenter));

                return Unit.INSTANCE;
            }
            default: {
                UnidirectionalPresenter presenter = (UnidirectionalPresenter)this.target;
                String avatarUrl = (String)p1;

                if (avatarUrl != null) {
                    try {
                        // The argument is used as a filesystem path. It is wrapped in a File and
                        // turned into a Uri by FileUris before the media store can read it.
                        File file = new File(avatarUrl);
                        Uri uri = FileUris.getFileUri(((BaseNavigatorActivity) presenter.model).getApplicationContext(), file);

                        // The bitmap is decoded on the caller's thread and stored on the presenter
                        // before the post, so AvatarBitmapRunnable on the main thread can read it.
                        presenter.qrImage = MediaStore.Images.Media.getBitmap(((BaseNavigatorActivity) presenter.model).getApplicationContext().getContentResolver(), uri);
                        new Handler(presenter.getContext().getMainLooper()).post(new AvatarBitmapRunnable(presenter));
                    } catch (Exception e) {
                        presenter.settings.logError("UnidirectionalPresenter", "Error getting unidirectional avatar " + avatarUrl, e);
                        new Handler(presenter.getContext().getMainLooper()).post(new AvatarUpdateRunnable(presenter));
                    }
                } else {
                    // A null path is logged as a warning rather than an error, then takes the same
                    // fallback as a failed decode.
                    presenter.settings.warning("UnidirectionalPresenter", "No avatar for user unidirectional");
                    new Handler(presenter.getContext().getMainLooper()).post(new AvatarUpdateRunnable(presenter));
                }

                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Kind 3 is handled by the default branch of invoke.
     */
    public AvatarLoader(UnidirectionalPresenter presenter) {
        super();

        this.kind = 3;
        this.target = presenter;
    }

    public AvatarLoader(SignupPresenter presenter) {
        super();

        this.kind = 2;
        this.target = presenter;
    }

    public AvatarLoader(SigninPresenter presenter) {
        super();

        this.kind = 1;
        this.target = presenter;
    }

    public AvatarLoader(ForgotPasswordPresenter presenter) {
        super();

        this.kind = 0;
        this.target = presenter;
    }
}
