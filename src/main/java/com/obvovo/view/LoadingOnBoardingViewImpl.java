/*
 * Startup screen that shows loading progress while contacts sync. In onCreate it registers on the
 * ContactSyncManager singleton and forwards progress, completion and the -1 error code to the
 * presenter, then unregisters in onDestroy. After the first layout pass it tells the presenter
 * that measured sizes can be read. The presenter then drives the progress bar height, logo bitmap
 * and status text, which are always applied on the main thread.
 */
package com.obvovo.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.util.log.Logger;
import com.obvovo.navigator.LoadingOnBoardingNavigator;
import com.obvovo.presenter.LoadingOnBoardingPresenter;
import com.obvovo.receivers.ContactSyncManager;
import com.obvovo.usesCase.error.WaveErrors;

public class LoadingOnBoardingViewImpl extends BaseViewImpl<LoadingOnBoardingPresenter> implements MvpView {

    private ImageView logoView;
    private ImageView logoNegativeView;
    private TextView statusText;
    private View progressView;
    private RelativeLayout rootLayout;

    public static LoadingOnBoardingViewImpl newInstance() {
        LoadingOnBoardingViewImpl instance = new LoadingOnBoardingViewImpl();
        return instance;
    }

    /**
     * Measured sizes are 0 until the first layout; the presenter should read them only after
     * onLayoutReady.
     */
    public int getProgressHeight() {
        return progressView.getMeasuredHeight();
    }

    public int getLogoWidth() {
        return logoView.getMeasuredWidth();
    }
    public int getLogoHeight() {
        return logoView.getMeasuredHeight();
    }

    public int getRootHeight() {
        return rootLayout.getMeasuredHeight();
    }

    @Override
    public String getViewName() {
        return "LeadingOnBoardingView";
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_loading_on_boarding;
    }

    @Override
    protected void bindViews(View view) {
        logoView = view.findViewById(R.id.ivLoading);
        logoNegativeView = view.findViewById(R.id.ivLoadingNegative);
        statusText = view.findViewById(R.id.tvLoadingStatus);
        progressView = view.findViewById(R.id.vProgress);
        rootLayout = view.findViewById(R.id.root);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skipDefaultSetup = true;
        // The singleton keeps the listener, so it is removed in onDestroy to stop callbacks
        // reaching this fragment's presenter later.
        ContactSyncManager.getInstance().setListener(new ContactSyncManager.ReceiverListener() {
            @Override
            public void onError(WaveErrors error) {
                // Only an error with code -1 is forwarded, as an expired session; every other
                // error is ignored here.
                if (error.getCode() == -1) {
                    presenter.onSessionExpired();
                }
            }

            @Override
            public void onProgress(int total, int updated) {
                Logger.log("Contacts", "Contacts: " + total + "/" + updated);
                presenter.onContactsProgress(total, updated);
            }

            @Override
            public void onFinished(int totalContacts) {
                presenter.onContactsLoaded();
            }
        });
    }

    @Override
    public void onDestroy() {
        ContactSyncManager.getInstance().removeListener();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so onLayoutReady fires only once, when the logo and
                // progress views have their measured sizes.
                logoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                presenter.onLayoutReady();
            }
        });
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected LoadingOnBoardingPresenter createPresenter() {
        return AppComponent.getInstance().createLoadingOnBoardingPresenter(this, (LoadingOnBoardingNavigator) getActivity());
    }

    /**
     * May be called from any thread: the update is posted to the main looper, and a detached
     * fragment returns early because it has no activity. A null bitmap changes only the height.
     */
    public void setProgressHeight(final int height, final Bitmap textBitmap) {
        if(getActivity() == null){
            return;
        }
        Handler handler = new Handler(getActivity().getApplicationContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
                params.height = height;
                progressView.setLayoutParams(params);
                if(textBitmap != null) {
                    logoNegativeView.setImageBitmap(textBitmap);
                }
            }

        });
    }

    /**
     * Same pattern as setProgressHeight, with an early return when detached and the text set on
     * the main thread.
     */
    public void setStatus(final String status) {
        if(getActivity() == null){
            return;
        }
        Handler handler = new Handler(getActivity().getApplicationContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusText.setText(status);
            }

        });
    }
}
