/*
 * Lets the user set or delete the meeting point of a wave, using the current position, a search by
 * place name, or a pick from nearby places. onViewCreated copies the "wave" and "current_position"
 * arguments into the MeetingPointPresenter2 and binds the result list to the presenter's places
 * list. onResume then loads nearby places around that position. Typing in the filter field sends
 * autocomplete queries through the places helper's throttle, and tapping a result fetches that
 * place by id. The search button handler and showPlaceDetails switch between search mode and the
 * details layout, and every handler reads its state from presenter fields.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.R;
import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.request.MeetingPoint;
import com.obvovo.navigator.MapNavigatorImpl;
import com.obvovo.usesCase.error.WaveErrors;

import java.util.ArrayList;
import java.util.Collections;

import pl.droidsonroids.gif.GifImageView;

import app.contacts.PlaceAdapter;
import app.core.UserSettings;
import app.core2.AnalyticsEventTracker;
import app.core2.DelayedQueryTask;
import app.core2.GooglePlaceHelper;
import app.core2.NearbyPlacesHandler;
import app.core2.PlacesAutocompleteHelper;
import app.core2.PlacesListHandler;
import app.core2.ServerResultHandler;
import app.core2.ThrottledPlacesQuery;
import app.concurrent.AppExecutor;
import app.di.AppComponent;
import app.presenter.BasePresenter;
import app.presenter.MeetingPointCallback;
import app.presenter.MeetingPointCallback2;
import app.presenter.MeetingPointErrorRunnable;
import app.presenter.MeetingPointPresenter2;
import app.presenter.PlaceListListener;
import app.presenter.PlaceSelectedCallback;
import app.presenter.PlacesListener;
import app.safe.SafeRunnable;
import app.usecase.CreateMeetingPointTask;
import app.usecase.GeoPointUseCase;
import app.usecase.UseCase;
import app.usecase.WaveCreator;
import app.usecase.WaveMeetingService;

////////////////////////////////////////////////////////////////////////////////
// MEETING POINT SEARCH VIEW

public class MeetingPointSearchView extends BaseFragment {

    public static final int NO_SELECTION = 0;


    public RecyclerView resultList;
    public LinearLayout searchButtonLayout;
    public LinearLayout searchEditLayout;
    public EditText nameFilterEdit;
    public Button cancelButton;
    public TextView currentLocationText;
    public LinearLayout currentLocationLayout;
    public RelativeLayout editMeetingPointLayout;
    public Button deleteButton;
    public GifImageView loadingGif;

    @Override
    public String getViewName() {
        return "MeetingPointSearchView";
    }

    @Override
    public BasePresenter createPresenter() {
        AppComponent component = AppComponent.getInstance();
        // The hosting activity must be a MapNavigatorImpl; any other activity makes this cast
        // throw ClassCastException.
        MapNavigatorImpl router = (MapNavigatorImpl) getActivity();

        WaveCreator locationProvider = component.createSearchIndex();
        WaveMeetingService storage = component.createThreadStore();
        // The places helper is built from the static AppComponent.mContext, not from this
        // fragment's context.
        GooglePlaceHelper placesRepository = new GooglePlaceHelper(AppComponent.mContext);
        UserSettings userSession = component.getUserSession();
        AnalyticsEventTracker analyticsEventTracker = new AnalyticsEventTracker(userSession);

        return new MeetingPointPresenter2(this, router, locationProvider, storage, placesRepository, analyticsEventTracker);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_meeting_point_search;
    }

    @Override
    public void initViews(View v) {
        resultList = v.findViewById(R.id.rvResultList);
        searchButtonLayout = v.findViewById(R.id.llSearchButton);
        searchEditLayout = v.findViewById(R.id.llSearchEditText);
        nameFilterEdit = v.findViewById(R.id.etNameFilter);
        cancelButton = v.findViewById(R.id.btnCancel);
        currentLocationText = v.findViewById(R.id.tvCurrentLocation);
        currentLocationLayout = v.findViewById(R.id.llCurrentLocation);
        editMeetingPointLayout = v.findViewById(R.id.rlEditMeetingPoint);
        deleteButton = v.findViewById(R.id.btnDelete);
        loadingGif = v.findViewById(R.id.gifImageLoading);
    }

    @Override
    public void setListeners() {
        currentLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingPointPresenter2 p = (MeetingPointPresenter2)presenter;

                // Hide the keyboard.
                p.model.hideKeyboard();

                // Update meeting point with the current location.
                GeoPoint point = p.meetingPoint;
                // p.meetingPoint comes from the "current_position" argument and may be null
                // here. The "EMPTY" name is passed as it stands.
                MeetingPoint mp = new MeetingPoint("EMPTY", point);
                // This call needs p.wave, which onViewCreated sets from the "wave" argument; with
                // no wave, p.wave.safeId() throws NullPointerException.
                p.locationProvider.createWave(p.wave.safeId(), mp, new MeetingPointCallback(p, mp));

            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingPointPresenter2 p = (MeetingPointPresenter2)presenter;

                // Progress is shown before either branch, so both the delete task and the error
                // runnable start from a busy screen.
                p.view.showProgress();

                if (p.wave != null) {
                    // A null meeting point removes the current one.
                    new Thread(new CreateMeetingPointTask(
                            p.storage,
                            p.wave.safeId(),
                            null,
                            new MeetingPointCallback2(p))).start();
                } else {
                    // Posting to a Handler on the main looper runs the error runnable on the UI
                    // thread, after this click handler has returned.
                    new Handler(p.getContext().getMainLooper()).post(
                            new MeetingPointErrorRunnable(p, new WaveErrors(231)));
                }
            }
        });

        searchButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering search mode hides the search button, the current location row and the
                // place details, and shows the edit box; showPlaceDetails reverses these states.
                searchButtonLayout.setVisibility(View.GONE);
                currentLocationLayout.setVisibility(View.GONE);
                searchEditLayout.setVisibility(View.VISIBLE);

                editMeetingPointLayout.setVisibility(View.GONE);

                // Focus on the input box.
                nameFilterEdit.requestFocus();

                // Show keyboard, since we're interested in text.
                MeetingPointPresenter2 p = (MeetingPointPresenter2)presenter;
                p.model.showKeyboard();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingPointPresenter2 p = (MeetingPointPresenter2)presenter;
                // Cancel leaves search through the presenter's showMeetingPoint and does not touch
                // the autocomplete state.
                p.showMeetingPoint();
            }
        });

        nameFilterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MeetingPointPresenter2 p = (MeetingPointPresenter2)presenter;
                String inputString = s.toString();

                // Each keystroke builds a fresh chain of handlers: PlacesListener wraps the
                // presenter, PlacesListHandler wraps the listener, and ServerResultHandler wraps
                // that handler together with the request time and the query.
                PlacesListener listener = new PlacesListener(p);
                PlacesAutocompleteHelper helper = p.placesRepository.getAutocompleteHelper();
                if (inputString == null) {
                    inputString = "";
                }
                PlacesListHandler onResult = new PlacesListHandler(listener);
                long requestTime = System.currentTimeMillis();

                // Remember the latest requested query.
                PlacesAutocompleteHelper.AutocompleteSearchState state = helper.getSearchState();
                // The write holds the state object's monitor, so it does not interleave with other
                // blocks synchronized on the same state.
                synchronized (state) {
                    state.setLastResultQuery(inputString);
                }

                ServerResultHandler resultHandler = new ServerResultHandler(requestTime, helper, inputString, onResult);
                helper.getLogger().log("PlacesAutocompleteHelper", "PerfMatters User request for '" + inputString + "' at " + requestTime);
                // Queries of fewer than 3 characters never search: "ca" still increments the
                // throttle counter, then gets an empty result list at once through the same result
                // handler.
                if (inputString.length() < 3) {
                    // Short queries get empty results without searching.
                    helper.getLogger().log("PlacesAutocompleteHelper",
                            "PerfMatters Dropping search '" + inputString + "' because its too short, faking empty results");
                    helper.getThrottle().incrementAndGet();
                    resultHandler.invoke(Collections.emptyList());
                } else {
                    // requestId is the counter value after this keystroke and goes to both the
                    // query and the delayed task, so each keystroke's search is tagged with its
                    // own number.
                    int requestId = helper.getThrottle().incrementAndGet();
                    if (inputString.length() == 0) {
                        helper.getLogger().log("PlacesAutocompleteHelper", "Empty place search, avoiding API call");
                        resultHandler.invoke(Collections.emptyList());
                    } else {
                        // Throttle the search before querying.
                        helper.getLogger().log("PlacesAutocompleteHelper", "PerfMatters waiting for '" + inputString + "' local throttle\u2026");
                        ThrottledPlacesQuery query = new ThrottledPlacesQuery(helper, inputString, requestId, resultHandler);
                        long scheduleTime = System.currentTimeMillis();
                        AppExecutor executor = helper.getAppExecutor();
                        // The task is given a 300 ms delay and the schedule time; typing "caf"
                        // then "cafe" gives ids n and n+1 and schedules one delayed task for each.
                        DelayedQueryTask task = new DelayedQueryTask(300L, scheduleTime, helper, requestId, query);
                        executor.executeInBackground(new SafeRunnable(task));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // This runs on every resume, so coming back to the view reloads nearby places around
        // p.meetingPoint.
        super.onResume();
        // The loading GIF is made visible before the asynchronous nearby search starts;
        // p.meetingPoint goes into the params as it is, including null when no "current_position"
        // was given.
        MeetingPointPresenter2 p = (MeetingPointPresenter2)presenter;

        // Initialize the search.
        p.view.loadingGif.setVisibility(View.VISIBLE);

        GooglePlaceHelper placesRepository = p.placesRepository;
        UseCase placesUseCase = placesRepository.getPlacesApiClient();
        placesUseCase.runAsync(
                new GeoPointUseCase.Params(p.meetingPoint),
                new NearbyPlacesHandler(new PlaceListListener(p), placesRepository));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MeetingPointPresenter2 p = (MeetingPointPresenter2)presenter;

        Bundle args = getArguments();
        // The "wave" argument may be absent, which leaves p.wave null; in that case the delete
        // handler posts an error instead of starting a task.
        Wave wave = (Wave) args.getSerializable("wave");
        p.wave = wave;

        // Extract model data, and update titles.
        GeoPoint currentMeetingPosition = (GeoPoint) args.getSerializable("current_position");
        p.meetingPoint = currentMeetingPosition;

        // Without a current position no reverse geocoding runs, and the location text keeps its
        // layout value.
        if (currentMeetingPosition != null) {
            // Do reverse geocode.
            p.view.currentLocationText.setText(
                    p.placesRepository.reverseGeocode(currentMeetingPosition));
        }

        // showMeetingPoint runs only after wave and meetingPoint are stored on the presenter.
        p.showMeetingPoint();

        View.OnClickListener itemClickCallback = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingPointPresenter2 p = (MeetingPointPresenter2)presenter;

                // getChildLayoutPosition gives the tapped row's position, which is used as the
                // index into p.places; tapping the third row fetches p.places.get(2).
                int itemPosition = resultList.getChildLayoutPosition(v);

                p.view.showProgress();
                p.placesRepository.fetchPlaceById(
                        p.places.get(itemPosition).getIdCompat(),
                        new PlaceSelectedCallback(p));
            }
        };

        // A fresh empty list is set on every view creation and passed to PlaceAdapter; the item
        // click handler above reads p.places by row position.
        p.places = new ArrayList<>();
        p.adapter = new PlaceAdapter(p.places, itemClickCallback, p.getContext());

        // setHasFixedSize tells the RecyclerView that its own size does not change with adapter
        // content, so it can skip layout passes when items change.
        resultList.setHasFixedSize(true);
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultList.setAdapter(p.adapter);
    }

    /**
     * Leaves search mode after a place is chosen: it hides the keyboard, fills the details panel's
     * title and subtitle, restores the search button and the current location row, and hides the
     * edit box.
     */
    public void showPlaceDetails(String placeTitle, String placeVicinity) {
        ((MeetingPointPresenter2)presenter).model.hideKeyboard();

        editMeetingPointLayout.setVisibility(View.VISIBLE);
        ((TextView)editMeetingPointLayout.findViewById(R.id.tvTitle))
                .setText(placeTitle);
        ((TextView)editMeetingPointLayout.findViewById(R.id.tvSubtitle))
                .setText(placeVicinity);

        searchButtonLayout.setVisibility(View.VISIBLE);
        currentLocationLayout.setVisibility(View.VISIBLE);
        searchEditLayout.setVisibility(View.GONE);
    }

    @Override
    public String getTitle() {
        return getString(R.string.meeting_point);
    }
}
