/*
 * Inflates a layout with the LayoutInflater of the parent's context and passes root and
 * attachToRoot through unchanged; row callers pass false because RecyclerView attaches item views
 * itself.
 */
package app.alphabet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

public final class ViewInflater {

    public static View inflate(ViewGroup parent, @LayoutRes int layoutResId, ViewGroup root, boolean attachToRoot) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(layoutResId, root, attachToRoot);
    }
}
