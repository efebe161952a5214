/*
 * Provides the shared skeleton for screen fragments. onCreate builds the presenter through
 * createPresenter, fetches the logger and prepares the disabled-id list. onCreateView then
 * inflates getLayoutId, looks up the optional toolbar, title and back arrow, and calls initViews
 * before setListeners; onViewCreated shows the back arrow and title when a toolbar exists.
 * Subclasses supply the title, layout, presenter and view wiring through the abstract hooks. They
 * use the helpers to show messages and a loading dialog, and to disable and later restore
 * clickable views, with disabledClickableIds as the state shared between those two tree walks.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core2.MainThreadExecutor;
import app.di.AppComponent;
import app.dialog.LoadingDialogFragment;
import app.dialog.MessageEvent;
import app.logging.Logger2;
import app.presenter.BasePresenter;
import com.obvovo.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewFragment<P extends BasePresenter> extends Fragment implements BaseView {
    public static final int NONE = 0;
    /**
     * Toolbar, title and back arrow are found by fixed ids in onCreateView and stay null when the
     * layout lacks them, which is why the helpers check them before use.
     */
    public Toolbar toolbar;
    public TextView titleView;
    public ImageButton backArrow;
    //Sometimes we want to disable the back arrow
    public boolean backArrowHidden;
    public P presenter;
    /**
     * Ids recorded by disableClickables and read by restoreClickables; it is created in onCreate,
     * so both walks need onCreate to have run, and no entry is ever removed here.
     */
    public List<Integer> disabledClickableIds;
    public Logger2 logger;

    public abstract String getTitle();

    public abstract int getLayoutId();

    public abstract P createPresenter();

    public abstract void initViews(View view);

    public abstract void setListeners();

    /**
     * The name the screen is tagged and logged under. Screens give it either here or through
     * getScreenName.
     */
    @Override
    public String getViewName() {
        return getScreenName();
    }

    @Override
    public String getScreenName() {
        // The default name is the runtime class's simple name, so each subclass gets its own
        // unless it overrides getViewName, as the sign-up and forgot-password screens do.
        return getClass().getSimpleName();
    }


    /**
     * Disables all the clickable elements in a certain view.
     * An exemption parameter is used to keep an element active
     */
    public void disableClickables(View view, int exemptionViewId) {
        if (view != null) {
            // The walk is depth first; the exempt view itself is left alone, but its children are
            // still visited below, so exempting a ViewGroup does not protect its contents.
            if (view.getId() != exemptionViewId) {
                // Views without an id (-1) are skipped, since restoreClickables could not match
                // them again; a clickable view with id 7 is recorded as 7 and then made
                // unclickable.
                if (view.isClickable() && view.getId() != -1) {
                    disabledClickableIds.add(view.getId());
                    view.setClickable(false);
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    disableClickables(((ViewGroup) view).getChildAt(i), exemptionViewId);
                }
            }
        }
    }

    public void hideBackArrow() {
        if (titleView != null && backArrow != null) {
            backArrow.setVisibility(View.GONE);
        }
    }

    public void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void setTitle(@StringRes int title) {
        if (titleView != null) {
            titleView.setText(getString(title));
        }
    }

    public void showBackArrow() {
        if (titleView != null && backArrow != null) {
            backArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a small message
     */
    public void showMessage(@StringRes int message) {
        // With no attached activity there is nothing to show the message on, so only the resource
        // id is logged; logger is set in onCreate.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            MainThreadExecutor.INSTANCE.runOnMainThread(new MessageEvent(activity, message));
        } else {
            logger.warn("BaseViewImpl", "Message lost like tears in the rain: " + message, null);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment, and so its presenter, across configuration
        // changes, so onCreate and createPresenter run once per instance rather than on every
        // rotation.
        setRetainInstance(true);
        // The presenter is built before the logger is fetched, so createPresenter implementations
        // cannot use logger yet, though getActivity is already available to them.
        presenter = createPresenter();
        logger = AppComponent.getInstance2().getFileCache();
        disabledClickableIds = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        toolbar = (Toolbar) view.findViewById(R.id.waveToolbar);
        titleView = (TextView) view.findViewById(R.id.tvActionBarTitle);
        backArrow = (ImageButton) view.findViewById(R.id.ibtnBackArrow);
        // initViews must run before setListeners because the listeners attach to the views it
        // looks up.
        initViews(view);
        setListeners();
        return view;
    }

    @Override
    public void onPause() {
        logger.log("Pausing " + getViewName());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.log("Resuming " + getViewName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (toolbar != null) {
            if (!backArrowHidden) {
                showBackArrow();
            }
            if (titleView != null && getTitle() != null) {
                titleView.setText(getTitle());
            }
        }
    }

    public void showProgress() {
        LoadingDialogFragment.showLoading(getFragmentManager());
    }

    public void hideProgress() {
        LoadingDialogFragment.dismissLoading(getFragmentManager());
    }

    /**
     * Restores the state of all clickable elements in a certain view
     */
    public void restoreClickables(View view) {
        if (view != null) {
            // Matching is by id alone: any view in the tree whose id was recorded becomes
            // clickable, and the list is kept, so the same ids stay eligible on later restores.
            if (view.getId() != -1) {
                if (disabledClickableIds.contains(view.getId())) {
                    view.setClickable(true);
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    restoreClickables(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
