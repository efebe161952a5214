/*
 * Screen that shows a shareable unidirectional link with its remaining time and offers share, stop
 * and extend actions. onViewCreated and onResume both refresh the presenter's unidirectional from
 * the use case, then either show it or fall back to the retry state, depending on the link
 * builder's validity check. Each share button passes its own channel code, 1 to 6, either to share
 * directly or to load first when the current unidirectional is invalid. The stop and extend
 * buttons show progress and start background tasks whose callbacks report back to the presenter.
 * All state lives on the presenter fields, which these handlers read and mutate.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvovo.R;
import com.obvovo.components.AvatarImageView;

import app.core2.MessageSender;
import app.core2.TimeTextFormatter;
import app.di.AppComponent;
import app.navigator.MapNavigator;
import app.presenter.BasePresenter;
import app.presenter.UnidirectionalCallback;
import app.presenter.UnidirectionalLoadCallback;
import app.presenter.UnidirectionalPresenter;
import app.usecase.FetchUnidirectionalTask;
import app.usecase.PublishUnidirectionalTask;

public class UnidirectionalFragment extends BaseViewFragment {
    public ImageButton shareSmsButton;
    public ImageButton shareMessengerButton;
    public ImageButton shareWhatsappButton;
    public ImageButton shareTwitterButton;
    public ImageButton shareEmailButton;
    public ImageButton shareMoreButton;
    public TextView timeLeftText;
    public TextView timeText;
    public LinearLayout activeLayout;
    public LinearLayout inactiveLayout;
    public TextView linkText;
    public LinearLayout linkLayout;
    public Button stopButton;
    public Button extendButton;
    public AvatarImageView avatarView;

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_unidirectional;
    }

    @Override
    public String getScreenName() {
        return "UnidirectionalView";
    }

    @Override
    public void initViews(View view) {
        shareSmsButton = view.findViewById(R.id.btnUniShareSms);
        shareMessengerButton = view.findViewById(R.id.btnUniShareFacebookMessenger);
        shareWhatsappButton = view.findViewById(R.id.btnUniShareWhatsapp);
        shareTwitterButton = view.findViewById(R.id.btnUniShareTwitter);
        shareEmailButton = view.findViewById(R.id.btnUniShareEmail);
        shareMoreButton = view.findViewById(R.id.btnUniShareMore);

        activeLayout = view.findViewById(R.id.llUnidirectionalActive);
        inactiveLayout = view.findViewById(R.id.llUnidirectionalInactive);
        linkLayout = view.findViewById(R.id.llUnidirectionalLink);

        avatarView = view.findViewById(R.id.rivImageUnidirectional);
        timeLeftText = view.findViewById(R.id.tvUnidirectionalTimeLeft);
        timeText = view.findViewById(R.id.tvUnidirectionalTimeText);
        linkText = view.findViewById(R.id.tvUnidirectionalLink);

        stopButton = view.findViewById(R.id.btnUniStop);
        extendButton = view.findViewById(R.id.btnUniExtend);
    }

    /**
     * The six share handlers differ only in the code passed: SMS 1, Messenger 2, WhatsApp 3,
     * Twitter 4, email 5 and more 6. The same code goes to loadUnidirectional when the link is not
     * yet valid.
     */
    @Override
    public void setListeners() {
        shareSmsButton.setOnClickListener(v -> {
            UnidirectionalPresenter presenter = getPresenter();
            if (presenter.linkBuilder.isDirectionValid(presenter.unidirectional)) {
                presenter.shareUnidirectional(1);
            } else {
                presenter.loadUnidirectional(1);
            }
        });

        shareMessengerButton.setOnClickListener(v -> {
            UnidirectionalPresenter presenter = getPresenter();
            if (presenter.linkBuilder.isDirectionValid(presenter.unidirectional)) {
                presenter.shareUnidirectional(2);
            } else {
                presenter.loadUnidirectional(2);
            }
        });

        shareWhatsappButton.setOnClickListener(v -> {
            UnidirectionalPresenter presenter = getPresenter();
            if (presenter.linkBuilder.isDirectionValid(presenter.unidirectional)) {
                presenter.shareUnidirectional(3);
            } else {
                presenter.loadUnidirectional(3);
            }
        });

        shareTwitterButton.setOnClickListener(v -> {
            UnidirectionalPresenter presenter = getPresenter();
            if (presenter.linkBuilder.isDirectionValid(presenter.unidirectional)) {
                presenter.shareUnidirectional(4);
            } else {
                presenter.loadUnidirectional(4);
            }
        });

        shareEmailButton.setOnClickListener(v -> {
            UnidirectionalPresenter presenter = getPresenter();
            if (presenter.linkBuilder.isDirectionValid(presenter.unidirectional)) {
                presenter.shareUnidirectional(5);
            } else {
                presenter.loadUnidirectional(5);
            }
        });

        shareMoreButton.setOnClickListener(v -> {
            UnidirectionalPresenter presenter = getPresenter();
            if (presenter.linkBuilder.isDirectionValid(presenter.unidirectional)) {
                presenter.shareUnidirectional(6);
            } else {
                presenter.loadUnidirectional(6);
            }
        });

        // The stop button shows progress first, then runs the publish task on a new thread;
        // UnidirectionalLoadCallback receives the result.
        stopButton.setOnClickListener(v -> {
            UnidirectionalPresenter presenter = getPresenter();
            presenter.view.showProgress();
            new Thread(new PublishUnidirectionalTask(presenter.sessionHolder, presenter.unidirectional,
                    new UnidirectionalLoadCallback(presenter))).start();
        });
        extendButton.setOnClickListener(v -> {
            UnidirectionalPresenter presenter = getPresenter();
            // Assumes the normal_request_times array has at least one entry. The first entry is
            // added to the current duration in milliseconds.
            int[] requestTimes = presenter.getContext().getResources().getIntArray(R.array.normal_request_times);
            long duration = presenter.unidirectional.getDuration() + requestTimes[0];
            // Extend by the first request time, as long as the total stays under eight hours
            if (duration < 28800000L) {
                presenter.view.showProgress();
                // The requested duration is written onto the shared object before the thread
                // starts, so the fetch task sees the new value.
                presenter.unidirectional.setRequested_duration(duration);
                new Thread(new FetchUnidirectionalTask(presenter.dataSources, presenter.unidirectional,
                        new UnidirectionalCallback(presenter))).start();
            }
        });

        // Tapping the link row copies the current URL through the share helper, whether or not the
        // link is valid.
        linkLayout.setOnClickListener(v -> {
            UnidirectionalPresenter presenter = getPresenter();
            presenter.shareHelper.copyLink(presenter.unidirectional.getUrl());
        });
    }

    @Override
    public BasePresenter createPresenter() {
        // Uses getInstance2 rather than getInstance, and the hosting activity must implement
        // MapNavigator.
        AppComponent appComponent = AppComponent.getInstance2();
        MapNavigator activity = (MapNavigator) getActivity();
        return new UnidirectionalPresenter(this, activity,
                new MessageSender(AppComponent.mContext, appComponent.getFileCache()),
                appComponent.createMapManager(),
                appComponent.getDispatcher(),
                appComponent.createEventLog(),
                appComponent.createCacheStore(),
                appComponent.createFileReader(),
                appComponent.getEventBus(),
                appComponent.createUnidirectionalUseCase(),
                appComponent.createLoadRepository());
    }

    public UnidirectionalPresenter getPresenter() {
        return (UnidirectionalPresenter) presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the presenter's running flag to true when the fragment pauses.
        getPresenter().running = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        UnidirectionalPresenter presenter = getPresenter();
        // Re-reads the unidirectional on every resume, so changes made while paused show up before
        // the time text is rebuilt.
        presenter.unidirectional = presenter.unidirectionalUseCase.getUnidirectional();
        if (presenter.linkBuilder.isDirectionValid(presenter.unidirectional)) {
            presenter.content = presenter.linkBuilder.toFormattedDirection(presenter.unidirectional);
            // The content is cast to TimeParts, so toFormattedDirection must return one.
            presenter.view.timeLeftText.setText(((TimeTextFormatter.TimeParts) presenter.content).value);
            presenter.view.timeText.setText(((TimeTextFormatter.TimeParts) presenter.content).unit);

            // Started only on the valid path; the retry path leaves the worker alone.
            presenter.ensureWorkerRunning();
        } else {
            presenter.showRetry();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UnidirectionalPresenter presenter = getPresenter();
        // Performs the same validity check as onResume but calls showUnidirectional instead of
        // formatting the time, so the first display goes through the presenter.
        presenter.unidirectional = presenter.unidirectionalUseCase.getUnidirectional();
        if (presenter.linkBuilder.isDirectionValid(presenter.unidirectional)) {
            presenter.showUnidirectional();
        } else {
            presenter.showRetry();
        }
    }
}
