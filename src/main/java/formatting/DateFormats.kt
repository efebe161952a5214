package formatting

import java.text.DateFormat

/**
 * The date and time formats of the device's locale, used to show when a reward transaction happened.
 */
class DateFormats {
    val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
    val timeFormat: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
}
