// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding is not served).
package androidx.viewbinding;

import android.view.View;

/** A class that holds the views of one layout. */
public interface ViewBinding {
    /** The outermost view of the bound layout. */
    View getRoot();
}
