/*
 * Failure listener for a Play services task: it logs a warning through the owning helper's logger,
 * then still invokes the callback with null so that the caller continues without a result.
 */
package app.core2;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.functions.Function1;

public final class LastLocationFailureHandler implements OnFailureListener {

    public final PlacesAutocompleteHelper owner;

    public final Function1 backgroundBlock;

    @Override
    public final void onFailure(Exception it) {
        PlacesAutocompleteHelper helper = this.owner;
        Function1 backgroundBlock = this.backgroundBlock;
        helper.getLogger().warn("PlacesAutocompleteHelper", "failed getting Last location", null);
        backgroundBlock.invoke(null);
    }

    public LastLocationFailureHandler(PlacesAutocompleteHelper placesAutocompleteHelper, Function1 callback) {
        this.owner = placesAutocompleteHelper;
        this.backgroundBlock = callback;
    }
}
