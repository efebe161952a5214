package app.usecase;

import androidx.annotation.NonNull;

import app.chat.UserSessionRepository;
import app.concurrent.AppExecutor;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Loads the own user's avatar (its stored path, or null when there is none) in the background.
 * The callback runs on the background thread.
 */
public class LocationUseCase {

    @NonNull
    public final UserSessionRepository repository;
    @NonNull
    public final AppExecutor executor;

    public LocationUseCase(@NonNull UserSessionRepository repository, @NonNull AppExecutor executor) {
        this.repository = repository;
        this.executor = executor;
    }

    public void loadValue(@NonNull final Function1<? super String, ?> callback) {
        executor.executeInBackground(() -> {
            callback.invoke(repository.getAvatarPath());
            return Unit.INSTANCE;
        });
    }

    /**
     * The avatar as it is now; the screens call this each time they show it.
     */
    public void observe(@NonNull Function1<? super String, ?> callback) {
        loadValue(callback);
    }
}
