/*
 * Base for presenters that pair a view with a navigator and pass string lookups to that navigator.
 * The constructor fills the duplicate fields, so model and navigator point to one object, and
 * settings and logger both hold the file cache from AppComponent.
 */
package app.presenter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import app.di.AppComponent;
import app.logging.Logger2;
import app.navigator.BaseNavigator;
import app.navigator.BaseNavigatorActivity;
import app.ui.BaseView;

public abstract class BasePresenter<V extends BaseView, N extends BaseNavigator> {

    public @NonNull Logger2 settings;
    public @NonNull V view;
    public @NonNull N model;
    /** Callers also name the navigator and the logger this way. */
    public @NonNull N navigator;
    public @NonNull Logger2 logger;

    public BasePresenter(@NonNull V view, @NonNull N model) {
        this.view = view;
        this.model = model;
        this.settings = AppComponent.getInstance2().getFileCache();
        this.navigator = model;
        this.logger = settings;
    }

    /**
     * Needs model to be a BaseNavigatorActivity at run time; any other navigator type makes this
     * cast throw ClassCastException.
     */
    public Context getContext() {
        return ((BaseNavigatorActivity)model).getApplicationContext();
    }

    public String getPluralString(@PluralsRes int id, int length) {
        return model.getPluralString(id, length);
    }

    public String getString2(@StringRes int stringID){
        return model.getAppString(stringID);
    }

    /**
     * Gives the same result as getString2.
     */
    public String getString(@StringRes int stringID) {
        return getString2(stringID);
    }

    public String getFormattedString(@StringRes int stringID, String extra){
        return model.getFormattedString(stringID,extra);
    }


}
