/*
 * Presenter for the loading on-boarding screen. It keeps state flags that other code sets and
 * reads, and recycle moves on by asking the navigator to show search loading.
 */
package app.presenter;

import android.graphics.Bitmap;

import app.core.UserSettings;
import app.core.WaveFormatter;
import app.navigator.SearchNavigator;
import app.ui.LoadingOnBoardingFragment;

public class OnBoardingPresenter extends BasePresenter<LoadingOnBoardingFragment, SearchNavigator>  {
    public UserSettings interactor;
    public WaveFormatter repository;
    public Bitmap bitmap;
    public int width, height;
    public int orientation;
    public int sampleSize;
    /**
     * Polled by OnBoardingWaiter, which calls recycle once this turns true.
     */
    public boolean ready;
    public boolean failed;
    public boolean loaded;

    public OnBoardingPresenter(LoadingOnBoardingFragment view, SearchNavigator model, UserSettings interactor, WaveFormatter repository) {
        super(view, model);
        this.interactor = interactor;
        this.repository = repository;
    }

    public final void recycle() {
        model.showSearchLoading();
    }
}
