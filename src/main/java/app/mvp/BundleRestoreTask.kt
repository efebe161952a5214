package app.mvp

import android.os.Bundle

/**
 * Queued by onAttach, so a fragment result is handled through the lifecycle-aware queue.
 */
internal class BundleRestoreTask(private val bundle: Bundle, private val block: ChannelBlock<*>) : () -> Unit {
    override fun invoke() {
        // blocks provide no handler for the restored value
        if (bundle.get(null) == null) {
            throw NullPointerException()
        }
        throw NullPointerException()
    }
}
