/*
 * A LinearLayout around an EditText and a ListView, whose ids come from XML attributes. It runs a
 * place search as the user types, shows the results through a PlaceAdapter and reports picks and
 * list show/hide to a SuggestionListener. The constructor reads the attributes, onFinishInflate
 * binds the children once they exist, and onMeasure grows the layout to fit the edit text plus the
 * list. setListener must be called before text is typed or results arrive, because the listener is
 * used without a null check.
 */
package com.obvovo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obvovo.AttrIds;
import com.obvovo.adapters.PlaceAdapter;
import com.obvovo.placeapi.GooglePlace;
import com.obvovo.utils.AppUtils;
import com.obvovo.utils.PlaceSearch;

public class WaveCustomAutoCompleteEditText extends LinearLayout implements PlaceAdapter.PlaceAdapterListener {
    private static final String TAG = WaveCustomAutoCompleteEditText.class.getSimpleName();
    private int listId;
    private ListView listSuggestions;
    private int editTextId;
    private EditText editText;
    private int minLength;

    public WaveCustomAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 holds the list id, index 1 the edit text id and index 2 the minimum length,
        // which defaults to 2.
        TypedArray typeArray = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.CustomAutoCompleteEditText);
        listId = typeArray.getResourceId(0, 0);
        if (listId == 0) {
            // A missing list attribute makes inflation fail.
            throw new IllegalArgumentException("The list attribute is required and must refer " + "to a valid list component.");
        }
        minLength = typeArray.getInt(2, 2);
        editTextId = typeArray.getResourceId(1, 0);
        // Recycled before the second check; the needed values are already copied into fields.
        typeArray.recycle();
        if (editTextId == 0) {
            throw new IllegalArgumentException("The edit_Text attribute is required and must refer " + "to a valid list component.");
        }
    }

    private PlaceAdapter suggestionAdapter;
    /**
     * True once the suggestions were cleared for empty text or by reset, so further empty-text
     * events do not clear again or notify again.
     */
    private boolean suppressed = false;
    private SuggestionListener listener;

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        bindViews();
    }

    public void showList() {
        listSuggestions.setVisibility(VISIBLE);
        listSuggestions.invalidate();

    }

    /**
     * This constructor reads no attributes, so both ids and minLength stay 0.
     */
    public WaveCustomAutoCompleteEditText(Context context) {
        super(context);
    }

    public int getEditTextHeight() {
        return editText.getMeasuredHeight();
    }

    private void bindViews() {
        // The children are looked up here, because they do not exist yet while the constructor
        // runs.
        listSuggestions = (ListView) findViewById(listId);
        editText = (EditText) findViewById(editTextId);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strictly longer than minLength: with the default 2, searching starts at the
                // third character, and lengths 1 and 2 neither search nor clear.
                if (s.length() > minLength) {

                    suppressed = false;
                    search(s.toString());
                } else if (s.length() == 0 && !suppressed) {
                    suppressed = true;
                    suggestionAdapter.clear();
                    listener.onSuggestionsToggled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        suggestionAdapter = new PlaceAdapter(getContext());
        suggestionAdapter.setListener(this);
        listSuggestions.setAdapter(suggestionAdapter);
        listSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the tapped row position to the adapter's place and hands it to the
                // listener.
                listener.onPlaceSelected(suggestionAdapter.getPlace(position));
            }
        });
    }

    /**
     * Results go into the adapter, which reports back through onSuggestionsReady because this view
     * is its listener.
     */
    protected void search(String s) {
        PlaceSearch.search(s, suggestionAdapter);
    }

    private void resizeList() {
        // The list height is set to its full content height, so the list itself does not need to
        // scroll.
        int listHeighth = AppUtils.getListViewHeight(listSuggestions);
        ViewGroup.LayoutParams lp = listSuggestions.getLayoutParams();
        lp.height = listHeighth;
        listSuggestions.setLayoutParams(lp);
        listSuggestions.requestLayout();
        listSuggestions.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        invalidate();
        int heightToSet;
        // For example, an edit text of 48 px, padding of 8 + 8 and a list of 300 px give 364; with
        // no results the height is 64.
        if (suggestionAdapter.getCount() > 0 ) {
            heightToSet = getEditTextHeight() + getWidgetPading() + AppUtils.getListViewHeight(listSuggestions);
        }else{
            heightToSet = getEditTextHeight() + getWidgetPading();
        }
        // The width spec's size is used as is, whatever its mode; only the height is computed.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), heightToSet);
    }

    public int getWidgetPading() {
        return getPaddingBottom()+ getPaddingTop();
    }

    public ListView getListSuggestions() {
        return listSuggestions;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuggestionsReady() {

        // The list is resized before the listener is told it is shown, so it appears at its final
        // height.
        resizeList();
        listener.onSuggestionsToggled(true);
    }

    public void reset() {
        // Set before setText("") so the TextWatcher sees empty text while suppressed and neither
        // clears nor notifies; the adapter is cleared directly instead.
        suppressed = true;
        editText.setText("");
        suggestionAdapter.clear();
    }

    public interface SuggestionListener {
        void onPlaceSelected(GooglePlace place);

        void onSuggestionsToggled(boolean shown);
    }
}
