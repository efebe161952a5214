package formatting

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The day and the hour of a moment as the rewards list shows them ("17 Dec 2026", "05:30"), in the
 * device's locale and time zone. SimpleDateFormat is not thread-safe: one instance per use.
 */
class DateFormats {
    val dateFormat: DateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    val timeFormat: DateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
}
