/*
 * Drives the meeting-point search screen. It switches between three layouts: the search button
 * with the current location, a text filter, and an edit card for an existing point. It forwards
 * filter text, result clicks and button presses to the presenter. The wave and current position
 * arrive as serializable arguments. onViewCreated passes them to the presenter before loading the
 * first results and wiring result clicks. Searching is paused and resumed with the fragment.
 */
package com.obvovo.view;

import android.os.Bundle;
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

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.data.entity.GeoPoint;
import com.obvovo.data.entity.Wave;
import com.obvovo.navigator.MapNavigatorImpl;
import com.obvovo.presenter.MeetingPointSearchPresenter;
import com.obvovo.view.adapter.SearchResultsAdapter;

import pl.droidsonroids.gif.GifImageView;

public class MeetingPointSearchViewImpl extends BaseViewImpl<MeetingPointSearchPresenter> implements BaseView {

    private Button cancelButton;
    private Button deleteButton;
    private EditText nameFilter;
    private RelativeLayout editMeetingPointContainer;
    private LinearLayout searchButtonContainer;
    private LinearLayout searchEditContainer;
    private RecyclerView resultList;
    private LinearLayout currentLocationContainer;
    private TextView currentLocationText;
    private GifImageView loadingGif;

    /**
     * Both values are stored under the "wave" and "current_position" keys, which onViewCreated
     * reads back.
     */
    public static MeetingPointSearchViewImpl newInstance(Wave wave, GeoPoint position) {
        Bundle bundle = new Bundle();

        bundle.putSerializable("wave", wave);
        bundle.putSerializable("current_position", position);
        MeetingPointSearchViewImpl fragment = new MeetingPointSearchViewImpl();
        fragment.setArguments(bundle);

        return fragment;
    }

    public void hideLoading() {
        loadingGif.setVisibility(View.GONE);
    }

    public void showLoading() {
        loadingGif.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the button, current location and edit card, focuses the filter field, and then tells
     * the presenter a search has begun.
     */
    public void showSearchEdit() {
        searchButtonContainer.setVisibility(View.GONE);
        currentLocationContainer.setVisibility(View.GONE);
        searchEditContainer.setVisibility(View.VISIBLE);
        editMeetingPointContainer.setVisibility(View.GONE);

        nameFilter.requestFocus();

        presenter.startSearch();
    }

    /**
     * Notifies the presenter first, then restores the idle layout: search button and current
     * location visible, filter and edit card hidden.
     */
    public void showSearchButton() {
        presenter.hideEditMeetingPoint();
        editMeetingPointContainer.setVisibility(View.GONE);
        searchButtonContainer.setVisibility(View.VISIBLE);
        searchEditContainer.setVisibility(View.GONE);
        currentLocationContainer.setVisibility(View.VISIBLE);
    }

    public void setResultsAdapter(SearchResultsAdapter adapter) {
        // Tells the list its size does not depend on adapter content, so content changes skip a
        // full relayout.
        resultList.setHasFixedSize(true);
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultList.setAdapter(adapter);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.meeting_point);
    }

    @Override
    protected void bindViews(View view) {
        resultList = view.findViewById(R.id.rvResultList);
        searchButtonContainer = view.findViewById(R.id.llSearchButton);
        searchEditContainer = view.findViewById(R.id.llSearchEditText);
        nameFilter = view.findViewById(R.id.etNameFilter);
        cancelButton = view.findViewById(R.id.btnCancel);
        currentLocationText = view.findViewById(R.id.tvCurrentLocation);
        currentLocationContainer = view.findViewById(R.id.llCurrentLocation);
        editMeetingPointContainer = view.findViewById(R.id.rlEditMeetingPoint);
        deleteButton = view.findViewById(R.id.btnDelete);
        loadingGif = view.findViewById(R.id.gifImageLoading);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pauseSearch();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search is resumed before the presenter subscribes.
        presenter.resumeSearch();
        presenter.subscribe();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The argument casts assume newInstance created this fragment; missing arguments would
        // leave the presenter with nulls.
        presenter.setWave((Wave) getArguments().getSerializable("wave"));
        presenter.setCurrentPosition((GeoPoint)getArguments().getSerializable("current_position"));
        presenter.loadInitialResults();

        presenter.setResultClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Converts the clicked item view into its adapter position. This returns
                        // -1 when the view is not a laid-out child of the list.
                        int position = resultList.getChildLayoutPosition(view);
                        presenter.onResultClicked(position);
                    }
                });
    }

    @Override
    protected void setupListeners() {
        currentLocationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCurrentLocationClicked();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDeleteClicked();
            }
        });
        searchButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchEdit();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reloads the initial results; any change of layout is left to the
                // presenter.
                presenter.loadInitialResults();
            }
        });
        nameFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends the whole current text on every change, not just the edited range.
                presenter.onNameFilterChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected MeetingPointSearchPresenter createPresenter() {
        // The host activity must be exactly a MapNavigatorImpl, or this cast throws.
        return AppComponent.getInstance().createMeetingPointSearchPresenter(this, (MapNavigatorImpl) getActivity());
    }

    @Override
    public String getViewName() {
        return "MeetingPointSearchView";
    }

    public void setCurrentLocationText(String currentLocation) {
        currentLocationText.setText(currentLocation);
    }

    /**
     * Shows the same layout as showSearchButton, with the edit card also visible and filled with
     * the address and time.
     */
    public void showEditMeetingPoint(String address, String time) {
        presenter.hideEditMeetingPoint();
        editMeetingPointContainer.setVisibility(View.VISIBLE);
        ((TextView)editMeetingPointContainer.findViewById(R.id.tvTitle)).setText(address);
        ((TextView)editMeetingPointContainer.findViewById(R.id.tvSubtitle)).setText(time);
        searchButtonContainer.setVisibility(View.VISIBLE);
        searchEditContainer.setVisibility(View.GONE);
        currentLocationContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_meeting_point_search;
    }
}
