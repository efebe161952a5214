/*
 * Base class for list screens with an in-place search. Subclasses supply the adapter, say whether
 * search is enabled and handle the action-bar action. getLayoutId stores the search-enabled flag
 * on the MeetingPointPresenter's model, and hasNavigation reads it back. That flag picks the
 * layout, which views exist and how the search button is laid out. Tapping the search button swaps
 * it for a text field whose edits filter the adapter; cancel clears the field and restores the
 * button and back arrow. Hook methods let subclasses react to search opening, back taps and
 * keyboard display.
 */
package app.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obvovo.R;
import com.obvovo.components.RecyclerViewWithAlphabet;
import com.obvovo.data.entity.BaseEntity;

import java.util.List;

import app.di.AppComponent;
import app.dialog.FilterableAdapter;
import app.navigator.UserSelectNavigator;
import app.presenter.BasePresenter;
import app.presenter.MeetingPointPresenter;

public abstract class SearchFragment<T extends FilterableAdapter> extends BaseFragment {
    public EditText searchInput;
    public Button cancelButton;
    public RecyclerViewWithAlphabet recyclerView;
    public LinearLayout searchButtonContainer;
    public LinearLayout searchEditContainer;
    public T adapter;
    public ImageButton backArrowButton;
    public boolean showCloseIcon;
    public TextView actionBarAction;
    public boolean collapsed;
    public ImageButton rightArrowButton;

    /**
     * Rebuilds the fast-scroll alphabet from the items of the adapter now in the list; call it
     * after those items change.
     */
    public void updateAlphabet() {
        List list = ((FilterableAdapter) recyclerView.recyclerView.getAdapter()).getItems();
        recyclerView.fastScroller.setUpAlphabet(list);
    }

    /**
     * Also stores isSearchEnabled on the presenter model, which hasNavigation reads, so this must
     * run before initViews, setListeners or showBackArrow. Search enabled picks view_search;
     * search disabled picks the layout without navigation.
     */
    @Override
    public int getLayoutId() {
        ((MeetingPointPresenter) presenter).model.setSearchable(isSearchEnabled());
        if (hasNavigation()) {
            return R.layout.view_search;
        } else {
            return R.layout.view_search_without_navigation;
        }
    }

    @Override
    public BasePresenter createPresenter() {
        final AppComponent component = AppComponent.getInstance2();
        // The host activity must implement UserSelectNavigator, or this cast throws
        // ClassCastException.
        UserSelectNavigator navigator = (UserSelectNavigator) getActivity();
        return new MeetingPointPresenter(this, navigator, component.createTokenStore());
    }

    @Override
    public void hideBackArrow() {
        // The null checks allow layouts that lack either arrow button.
        if (backArrowButton != null) backArrowButton.setVisibility(View.GONE);
        if (rightArrowButton != null) rightArrowButton.setVisibility(View.GONE);
    }

    @Override
    public void initViews(View view) {
        rightArrowButton = view.findViewById(R.id.ibtnBackArrowRight);
        backArrowButton = view.findViewById(R.id.ibtnBackArrow);
        recyclerView = view.findViewById(R.id.rwEntityList);
        searchInput = view.findViewById(R.id.etNameFilter);
        cancelButton = view.findViewById(R.id.btnCancel);
        searchButtonContainer = view.findViewById(R.id.llSearchButton);
        searchEditContainer = view.findViewById(R.id.llSearchEditText);
        // The action-bar text view is looked up only without navigation; otherwise it stays null,
        // and setListeners skips it.
        if (!hasNavigation()) {
            actionBarAction = view.findViewById(R.id.tvActionBarAction);
        }
    }

    @Override
    public void setListeners() {
        searchButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchEditText();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearch();
            }
        });

        if (backArrowButton != null) {
            backArrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackArrowClicked();
                }
            });
        }

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each change starts an asynchronous filter on the adapter; clearing the text in
            // resetSearch therefore refilters with an empty query.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((SearchFragment) ((MeetingPointPresenter) presenter).view).adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (!hasNavigation()) {
            actionBarAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionBarActionClick();
                }
            });
        }
    }

    @Override
    public void showBackArrow() {
        // When not collapsed, shows the back arrow, swapped to a close icon if showCloseIcon is
        // set, and hides the right arrow; when collapsed, hides both.
        if (!collapsed) {
            if (showCloseIcon){
                backArrowButton.setImageResource(R.drawable.ic_close);
            }
            if (backArrowButton != null) backArrowButton.setVisibility(View.VISIBLE);
            if (rightArrowButton != null) rightArrowButton.setVisibility(View.GONE);
        } else if (collapsed) {
            hideBackArrow();
        } else {
            if (backArrowButton != null) backArrowButton.setVisibility(View.GONE);
            if (rightArrowButton != null) rightArrowButton.setVisibility(View.VISIBLE);
        }
        final ViewGroup.MarginLayoutParams searchButtonLayoutParams;
        // With navigation, the uncollapsed state (arrow shown) gets only a right margin, and the
        // collapsed state gets a margin on both sides. Without navigation, both sides always get
        // the horizontal margin. The height comes from appbar_height_search_container in every
        // case.
        if (hasNavigation()) {
            searchButtonLayoutParams = new Toolbar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.appbar_height_search_container));
            if (!collapsed) {
                searchButtonLayoutParams.setMargins(0, 0, (int) getResources()
                        .getDimension(R.dimen.activity_horizontal_margin), 0);
            } else if (collapsed) {
                searchButtonLayoutParams.setMargins((int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0,
                        (int) getResources()
                                .getDimension(R.dimen.activity_horizontal_margin), 0);
            } else {
                searchButtonLayoutParams.setMargins((int) getResources()
                        .getDimension(R.dimen.activity_horizontal_margin), 0, 0, 0);
            }
        } else {
            searchButtonLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.appbar_height_search_container));
            searchButtonLayoutParams.setMargins((int) getResources()
                    .getDimension(R.dimen.activity_horizontal_margin), 0, (int) getResources().getDimension(R.dimen.activity_horizontal_margin),0);
        }
        searchButtonContainer.setLayoutParams(searchButtonLayoutParams);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // recyclerView must already have been found by initViews when this runs.
        setupRecycler();
    }

    @Nullable
    public BaseEntity getEntityForView(View view) {
        // getChildAdapterPosition returns -1 (NO_POSITION) for a view not bound to an adapter
        // item, such as one being removed, so null is returned then.
        int position = recyclerView.recyclerView.getChildAdapterPosition(view);
        if (position >= 0) {
            return adapter.getItem(position);
        } else {
            return null;
        }
    }

    public void resetSearch() {
        // Setting empty text fires the text watcher, which refilters so the full list shows again.
        searchInput.setText("");
        ((MeetingPointPresenter) presenter).model.hideKeyboard();
        searchButtonContainer.setVisibility(View.VISIBLE);
        searchEditContainer.setVisibility(View.GONE);
        // The back arrow comes back only with navigation, matching showSearchEditText, which hides
        // it in that case.
        if (hasNavigation()) ((MeetingPointPresenter) presenter).view.showBackArrow();
    }

    public boolean hasNavigation() {
        return ((MeetingPointPresenter) presenter).model.isSearchable();
    }

    public void setupRecycler() {
        // The adapter from createAdapter is kept in the field used by filtering and
        // getEntityForView.
        adapter = createAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public void showSearchEditText() {
        searchButtonContainer.setVisibility(View.GONE);
        searchEditContainer.setVisibility(View.VISIBLE);
        // Focus goes to the field before the keyboard opens, so typing lands in it.
        searchInput.requestFocus();
        if (shouldShowKeyboard()) ((MeetingPointPresenter) presenter).model.showKeyboard();
        if (hasNavigation()) ((MeetingPointPresenter) presenter).view.hideBackArrow();
        onSearchOpened();
    }

    /**
     * Whether opening the search shows the keyboard.
     */
    public boolean shouldShowKeyboard() {
        return true;
    }

    /**
     * Called once the search field is shown.
     */
    public void onSearchOpened() {
    }

    /**
     * Called when the back arrow is tapped.
     */
    public void onBackArrowClicked() {
    }

    @Override
    public String getViewName() {
        return "SearchView";
    }

    /**
     * Decides hasNavigation through getLayoutId: true selects the layout with navigation.
     */
    public abstract boolean isSearchEnabled();

    /**
     * Called once per setupRecycler; the result becomes both the adapter field and the list's
     * adapter.
     */
    public abstract T createAdapter();

    /**
     * Invoked from the action-bar text view, which is wired up only in the layout without
     * navigation.
     */
    public abstract void onActionBarActionClick();

}
