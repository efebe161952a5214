/*
 * Packs three unrelated deferred actions into one Kotlin Function0. The constructor chosen by the
 * target's type stores a kind tag, and invoke casts target back and runs the matching action. Kind
 * 0 finishes an audio download task with a null result, kind 1 clears the launcher badge, and kind
 * 2 asks a WaveView to retry.
 */
package app.dialog;

import com.obvovo.components.AudioBubble;

import app.ui.WaveView;
import app.core2.AppDependencies;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

public final class DeferredAction implements Function0 {

    /**
     * Only the three constructors set this, to 0, 1 or 2, and it is final, so the default branch
     * in invoke always receives a WaveView.
     */
    public final int kind;
    public final Object target;

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                final AudioBubble.AudioDownloadTask target = (AudioBubble.AudioDownloadTask) this.target;
                target.onPostExecute(null);
                // This branch returns null, while the other two return Unit.INSTANCE.
                return null;
            }
            case 1: {
                final AppDependencies target = (AppDependencies) this.target;
                // Clear the launcher badge; only reset the stored count when that worked
                boolean badgeCleared = true;
                try {
                    ShortcutBadger.applyCountOrThrow(target.context, 0);
                } catch (ShortcutBadgeException e) {
                    badgeCleared = false;
                }
                if (badgeCleared) {
                    target.preferences.resetBadgeCounter();
                }
                return Unit.INSTANCE;
            }
            default: {
                final WaveView target = (WaveView) this.target;
                // Passes true to retryWhenReady.
                target.retryWhenReady(true);
                return Unit.INSTANCE;
            }
        }
    }

    public DeferredAction(WaveView target) {
        this.kind = 2;
        this.target = target;
    }

    public DeferredAction(AudioBubble.AudioDownloadTask target) {
        this.kind = 0;
        this.target = target;
    }

    public DeferredAction(AppDependencies target) {
        this.kind = 1;
        this.target = target;
    }
}
