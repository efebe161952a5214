package app.core2

import kotlin.math.max

class DelayedQueryTask(val delayMillis: Long, val startTimeMillis: Long, val helper: PlacesAutocompleteHelper, val queryId: Int, val onComplete: () -> Unit) : () -> Unit {
    override fun invoke() {
        try {
            // Wait until speed limit time passed.
            Thread.sleep(max(0L, (delayMillis - (System.currentTimeMillis() - startTimeMillis))))
        } finally {
            // Runs in finally, so the check happens even if the sleep is interrupted.
            val waitMillis = System.currentTimeMillis() - startTimeMillis
            // only runs if no new query was started during 'blocking' wait
            if (helper.throttle.isValue(queryId)) {
                onComplete()
            } else {
                helper.logger.log("PlacesAutocompleteHelper", "PerfMatters Did wait $waitMillis ms, dropping due to new query")
            }
        }
    }
}
