/*
 * Wraps the given ContentResolver in an AsyncQueryHandler without adding query or completion
 * handling of its own.
 */
package app.query;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import me.leolin.shortcutbadger.impl.SonyHomeBadger;

public class ContactQueryHandler extends AsyncQueryHandler {
    public ContactQueryHandler(SonyHomeBadger sonyHomeBadger, ContentResolver resolver) {
        super(resolver);
    }
}
