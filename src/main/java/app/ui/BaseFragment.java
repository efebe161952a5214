package app.ui;

import android.view.View;

import app.presenter.BasePresenter;

/**
 * {@link BaseViewFragment} for screens that set up their views in {@link #bindViews} and their
 * listeners in {@link #setUpListeners}; the others override initViews and setListeners directly.
 */
public abstract class BaseFragment<P extends BasePresenter> extends BaseViewFragment<P> {

    @Override
    public void initViews(View view) {
        bindViews(view);
    }

    @Override
    public void setListeners() {
        setUpListeners();
    }

    public void bindViews(View view) {
    }

    public void setUpListeners() {
    }
}
