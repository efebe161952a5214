/*
 * Edit text that opens a full-width modal list popup on tap, for picking one item from a
 * ListAdapter. Both constructors build the popup, anchor it to this view, and reject a layout
 * without a right compound drawable. Releasing a tap hides the soft keyboard and shows the popup
 * 100 ms later. Clicking an item records its position, forwards the click to the PopupListener and
 * closes the popup, and the recorded position is preselected the next time the popup opens.
 */
package com.obvovo.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.obvovo.R;

public class EditableEditText extends EditTextFont implements AdapterView.OnItemClickListener {


    public EditableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPopup(context);
    }

    public EditableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupPopup(context);
    }

    private ListPopupWindow popupWindow;
    private PopupListener popupListener;
    private ListAdapter popupAdapter;
    /**
     * -1 means no item has been picked yet; onTouchEvent preselects a row only once this holds a
     * real position.
     */
    private int selectedPosition = -1;

    public ListPopupWindow getPopup() {
        return popupWindow;
    }

    public void setPopupListener(PopupListener popupListener) {
        this.popupListener = popupListener;
    }

    private void setupPopup(Context context) {
        popupWindow = new ListPopupWindow(context);

        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.wave_white)));
        popupWindow.setAnchorView(this);

        // The popup is as wide as the whole display, not as wide as this view.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        popupWindow.setWidth(width);
        popupWindow.setContentWidth(width);
        popupWindow.setModal(true);

        popupWindow.setOnItemClickListener(this);

        // Index 2 of the compound drawables is the right one; constructing without it throws, so
        // every layout using this view must set a right drawable.
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = drawables[2];
        if (right == null) {
            throw new IllegalStateException("You must set a right drawable!");
        }
    }

    public int getSelectedItem() {
        return selectedPosition;
    }

    public ListAdapter getPopupAdapter() {
        return popupAdapter;
    }

    public void setPopupAdapter(ListAdapter adapter) {
        popupAdapter = adapter;
        popupWindow.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The choice is recorded before the listener runs, so a listener calling getSelectedItem
        // already sees the new position.
        selectedPosition = position;
        if (popupListener != null) {
            popupListener.onPopupItemClick(parent, view, position, id);
        }
        popupWindow.dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP opens the popup, and a tap while it is already showing does nothing
        // further.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!popupWindow.isShowing()) {
                    // Hide the keyboard so it doesn't get in the way.
                    ((InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

                    // Show the popup after a short delay, once the keyboard has been hidden.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.show();
                        }
                    }, 100);
                    // This runs right away, before the delayed show, so the selection is already
                    // set on the popup when it appears.
                    if (selectedPosition != -1) {
                        popupWindow.setSelection(selectedPosition);
                    }
                }
        }
        // Every event is consumed without calling the base class, so the base edit text never gets
        // the touch to place a cursor or handle the tap.
        return true; // consume touch event
    }

    public interface PopupListener {
        public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id);
    }

}
