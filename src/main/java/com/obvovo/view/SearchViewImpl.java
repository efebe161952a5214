/*
 * Base screen for searchable entity lists. Subclasses supply the adapter, the navigation choice
 * and the action-bar action; this class picks the layout and runs the search bar and back arrows.
 * The navigation flag lives in the presenter: getLayoutId stores shouldShowNavigation() there, and
 * each later hasNavigation() call reads it back. That flag decides the layout, whether the
 * action-bar action exists, whether toolbar items are hidden during search and which search bar
 * margins apply. The adapter is created in onViewCreated, and filterEntities and getEntityForView
 * depend on it from then on.
 */
package com.obvovo.view;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.EntityAdapter;
import com.obvovo.components.RecyclerViewWithAlphabet;
import com.obvovo.data.entity.BaseEntity;
import com.obvovo.navigator.SearchNavigator;
import com.obvovo.presenter.EditGroupMembersPresenter;

public abstract class SearchViewImpl<T extends EntityAdapter> extends BaseViewImpl<EditGroupMembersPresenter> implements NamedView
{
    protected RecyclerViewWithAlphabet recyclerView;
    private LinearLayout searchButtonLayout;
    private LinearLayout searchEditLayout;
    private EditText filterEditText;
    private Button cancelButton;
    private TextView actionBarAction;
    private ImageButton backArrow;
    private ImageButton backArrowRight;

    protected boolean showCloseIcon;
    protected boolean isCompact;
    protected boolean isRightAligned;

    private T adapter;

    @Override
    protected int getLayoutId()
    {
        // This must run before the hasNavigation check below, which reads the flag this call
        // stores; both calls need the presenter to exist already.
        setSearchActive(shouldShowNavigation());
        if(hasNavigation())
        {
            return R.layout.view_search;
        }
        {
            return R.layout.view_search_without_navigation;
        }
    }

    @Override
    protected EditGroupMembersPresenter createPresenter()
    {
        return AppComponent.getInstance().createSearchPresenter(this, (SearchNavigator) getActivity());
    }

    @Override
    protected void bindViews(View view)
    {
        backArrowRight = view.findViewById(R.id.ibtnBackArrowRight);
        backArrow = view.findViewById(R.id.ibtnBackArrow);
        recyclerView = view.findViewById(R.id.rwEntityList);
        filterEditText = view.findViewById(R.id.etNameFilter);
        cancelButton = view.findViewById(R.id.btnCancel);
        searchButtonLayout = view.findViewById(R.id.llSearchButton);
        searchEditLayout = view.findViewById(R.id.llSearchEditText);
        // tvActionBarAction is looked up only in the layout without navigation, so with navigation
        // the field stays null; setupListeners guards it with the same check.
        if(!hasNavigation()) actionBarAction = view.findViewById(R.id.tvActionBarAction);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is assigned here, so until this runs, filterEntities and getEntityForView
        // have no adapter to use.
        initAdapter();
    }

    @Override
    protected void setupListeners()
    {
        searchButtonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openSearch();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeSearch();
            }
        });
        filterEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Every keystroke goes to the presenter, and so does the empty text set by
                // clearFilter.
                presenter.onFilterTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        if(!hasNavigation())
        {
            actionBarAction.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onActionBarAction();
                }
            });
        }
    }

    protected abstract void onActionBarAction();

    @Override
    public void hideBackButton()
    {
        hideBackArrow();
        hideBackArrowRight();
    }

    @Override
    public void showBackButton()
    {
        // There are three cases. Right-aligned hides both arrows, whatever isCompact is. Compact
        // alone shows only the right arrow. Otherwise the left arrow shows, switched to a close
        // icon when showCloseIcon is set.
        if(isCompact || isRightAligned)
        {
            if(isRightAligned)
            {
                hideBackButton();
            }
            else
            {
                hideBackArrow();
                showBackArrowRight();
            }
        }
        else
        {
            if(showCloseIcon) backArrow.setImageResource(R.drawable.ic_close);
            showBackArrow();
            hideBackArrowRight();
        }
        // The params are rebuilt and reapplied on every call, replacing the search button bar's
        // current layout params.
        searchButtonLayout.setLayoutParams(createLayoutParams());
    }

    /**
     * An arrow may be missing from the chosen layout, in which case findViewById left the field
     * null; each show and hide helper checks for that.
     */
    private void showBackArrow()
    {
        if(backArrow != null) backArrow.setVisibility(View.VISIBLE);
    }

    private void showBackArrowRight()
    {
        if(backArrowRight != null) backArrowRight.setVisibility(View.VISIBLE);
    }

    private void hideBackArrow()
    {
        if(backArrow != null) backArrow.setVisibility(View.GONE);
    }

    private void hideBackArrowRight()
    {
        if(backArrowRight != null) backArrowRight.setVisibility(View.GONE);
    }

    // Search bar margins depend on which side the back arrow is shown
    @NonNull
    private ViewGroup.MarginLayoutParams createLayoutParams()
    {
        ViewGroup.MarginLayoutParams params;
        if(hasNavigation())
        {
            // The height comes from appbar_height_search_container, and the cast truncates its
            // float pixel size, e.g. 56.5 becomes 56.
            params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.appbar_height_search_container));
            // With navigation, right-aligned gets the horizontal margin on both sides, compact
            // alone only on the left, and the default case only on the right.
            if(isCompact || isRightAligned)
            {
                if(isRightAligned)
                {
                    params.setMargins((int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0, (int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0);
                }
                else
                {
                    params.setMargins((int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0, 0, 0);
                }
            }
            else
            {
                params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0);
            }
        }
        else
        {
            // Without navigation, LinearLayout params are used, with the horizontal margin on both
            // sides whatever the flags say.
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.appbar_height_search_container));
            params.setMargins((int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0, (int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0);
        }
        return params;
    }

    public void filterEntities(CharSequence sequence)
    {
        // Hands the text to the adapter's filter; initAdapter must have run first.
        adapter.getFilter().filter(sequence);
    }

    public void clearFilter()
    {
        // Setting empty text fires the watcher, so the presenter also receives an empty filter.
        filterEditText.setText("");
    }

    public boolean hasNavigation()
    {
        // This is read from the presenter on each call, so it reflects the flag that getLayoutId
        // stored through setSearchActive.
        return presenter.showsNavigation();
    }

    public void initAdapter()
    {
        adapter = createAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public void refreshList()
    {
        recyclerView.refresh();
    }

    public void setSearchActive(boolean active)
    {
        presenter.setShowNavigation(active);
    }

    public void closeSearch()
    {
        // The filter is cleared first so the presenter gets the empty text before onSearchClosed;
        // toolbar items come back only with navigation, mirroring openSearch.
        clearFilter();
        presenter.onSearchClosed();
        searchButtonLayout.setVisibility(View.VISIBLE);
        searchEditLayout.setVisibility(View.GONE);
        if(hasNavigation()) presenter.showToolbarItems();
    }

    public void openSearch()
    {
        searchButtonLayout.setVisibility(View.GONE);
        searchEditLayout.setVisibility(View.VISIBLE);
        // Focus moves to the filter field so typing starts right away.
        filterEditText.requestFocus();
        presenter.onSearchOpened();
        if(hasNavigation()) presenter.hideToolbarItems();
    }

    public abstract boolean shouldShowNavigation();

    public abstract T createAdapter();

    public BaseEntity getEntityForView(View view)
    {
        // Maps the row view to its adapter position and returns the entity at that position.
        int position = recyclerView.getEntityPosition(view);
        return adapter.getEntity(position);
    }

    @Override
    public String getViewName()
    {
        return "SearchView";
    }
}
