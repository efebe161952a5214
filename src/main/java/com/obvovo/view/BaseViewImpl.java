/*
 * Base fragment for presenter-backed screens. onCreate retains the instance, creates the presenter
 * through the subclass and fetches the repository. onCreateView inflates getLayoutId, finds the
 * optional toolbar, title and back button, then calls bindViews before setupListeners.
 * onViewCreated shows the back button and sets the title only when the layout has a toolbar. It
 * also offers toasts posted to the main thread, a loading dialog, and a recursive way to disable
 * and later re-enable clicks across a view tree.
 */
package com.obvovo.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.ToastHelper;
import com.obvovo.components.WaveLoadingDialog;
import com.obvovo.presenter.BasePresenter;
import com.obvovo.repository.DataRepository;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewImpl<P extends BasePresenter> extends Fragment implements MvpView {

    protected P presenter;
    protected DataRepository repository;
    /**
     * When true before onViewCreated runs, the back button is not shown, but the title is still
     * applied.
     */
    protected boolean skipDefaultSetup;
    private TextView titleView;
    private ImageButton backButton;
    private Toolbar toolbar;
    /**
     * Ids of the views that disableClicksExcept turned off, so restoreClicks re-enables only those
     * and leaves views that were never clickable alone.
     */
    private List<Integer> disabledClickIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes, so onCreate, and with it
        // createPresenter, runs once per fragment instance rather than on every rotation.
        setRetainInstance(true);
        this.presenter = createPresenter();
        this.repository = AppComponent.getInstance().getRepository();
        disabledClickIds = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        this.toolbar = view.findViewById(R.id.waveToolbar);
        this.titleView = view.findViewById(R.id.tvActionBarTitle);
        this.backButton = view.findViewById(R.id.ibtnBackArrow);
        bindViews(view);
        setupListeners();
        return view;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Nothing is set for layouts without a toolbar. getTitle is called again for setText, and
        // a null title leaves the text untouched.
        if (toolbar != null) {
            if (!skipDefaultSetup) {
                showBackButton();
            }
            if (titleView != null && getTitle() != null) {
                titleView.setText(getTitle());
            }
        }
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    public void showBackButton() {
        // The back button is changed only when the layout also has a title view.
        if (this.titleView != null && this.backButton != null) {
            this.backButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideBackButton() {
        if (this.titleView != null && this.backButton != null) {
            this.backButton.setVisibility(View.GONE);
        }
    }

    public void hideToolbar() {
        if (this.toolbar != null) {
            this.toolbar.setVisibility(View.GONE);
        }
    }

    protected abstract String getTitle();

    public void setTitleRes(@StringRes int titleResId) {
        if (this.titleView != null) {
            this.titleView.setText(getString(titleResId));
        }
    }

    public void setTitle(String title) {
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews(View view);

    protected abstract void setupListeners();

    protected abstract P createPresenter();

    public void showToast(@StringRes final int messageRes) {
        if (getActivity() != null) {
            // Posted to the main looper so callers on a background thread can use it. Nothing is
            // shown when the fragment is not attached at the time of the call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    ToastHelper.show(getActivity().getApplicationContext(), messageRes);
                }
            });
        }
    }

    public void showLoading() {
        WaveLoadingDialog.showLoading(getFragmentManager());
    }

    public void hideLoading() {
        WaveLoadingDialog.dismissLoading(getFragmentManager());
    }

    /**
     * Walks the tree depth first. Each clickable view that has an id other than clickableId is
     * recorded and made unclickable. Children are still walked under the excepted view. Example:
     * with clickable buttons a and b and clickableId b, a is disabled and its id recorded, while b
     * stays clickable. Views without an id (-1) are never changed, because restoreClicks could not
     * find them again.
     */
    public void disableClicksExcept(View view, int clickableId) {
        if (view != null) {
            if (view.getId() != clickableId) {
                if (view.isClickable() && view.getId() != -1) { // Save clickable id to restore just clickable elements
                    disabledClickIds.add(view.getId());
                    view.setClickable(false);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    final View child = viewGroup.getChildAt(i);
                    disableClicksExcept(child, clickableId);
                }
            }
        }
    }

    /**
     * Re-enables every view in the tree whose id was recorded by disableClicksExcept, at any
     * depth.
     */
    public void restoreClicks(View view) {
        if (view != null) {
            if (view.getId() != -1 && disabledClickIds.contains(view.getId())) { // Check if view previously was
                // clickable and then restore value
                view.setClickable(true);
            }
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    final View child = viewGroup.getChildAt(i);
                    restoreClicks(child);
                }
            }
        }
    }

}
