/*
 * Keeps one user as four preference keys and calls every registered listener after each save.
 * Reads and writes lock the store itself, while the listener list has its own lock. Listeners run
 * outside both locks, on the saving thread.
 */
package com.obvovo.data

import android.content.Context
import com.obvovo.data.entity.Millis
import com.obvovo.data.entity.StayAtHomeUser

/**
 * Keeps the registered "stay at home" user in the preferences file `stay_at_home_storage` and
 * tells listeners when it changes.
 */
class StayAtHomeUserStore(context: Context) {
    private val prefs = context.getSharedPreferences("stay_at_home_storage", Context.MODE_PRIVATE)
    private val listeners = ArrayList<(StayAtHomeUser?) -> Unit>()

    @Synchronized
    fun get(): StayAtHomeUser? {
        // The name key marks a saved user, so without it get returns null; other missing keys read
        // as an empty email, a start of 0 and zero times out.
        val name = prefs.getString(KEY_NAME, null) ?: return null
        return StayAtHomeUser(
            name,
            prefs.getString(KEY_EMAIL, "")!!,
            Millis(prefs.getLong(KEY_START, 0L)),
            prefs.getInt(KEY_TIMES_OUT, 0)
        )
    }

    fun save(user: StayAtHomeUser) {
        synchronized(this) {
            // commit writes synchronously, so a listener that calls get during the same save
            // already sees the new user.
            prefs.edit()
                .putString(KEY_NAME, user.name)
                .putString(KEY_EMAIL, user.email)
                .putLong(KEY_START, user.confinationStartDate.ms)
                .putInt(KEY_TIMES_OUT, user.timesBeingOut)
                .commit()
        }
        // Listeners are called on a copy, so a listener that adds or removes listeners does not
        // disturb the loop.
        val current = synchronized(listeners) { ArrayList(listeners) }
        current.forEach { it(user) }
    }

    fun addListener(listener: (StayAtHomeUser?) -> Unit) {
        synchronized(listeners) { listeners.add(listener) }
    }

    fun removeListener(listener: (StayAtHomeUser?) -> Unit) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    companion object {
        private const val KEY_NAME = "sah_name"
        private const val KEY_EMAIL = "sah_email"
        private const val KEY_START = "sah_confination_start"
        private const val KEY_TIMES_OUT = "sah_times_out"
    }
}
