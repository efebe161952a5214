/*
 * EditText that sets its typeface from a font name given in its XML attributes, or from the
 * wave_font_klavika_regular string when none is given, with FontLoader building the Typeface.
 * Nothing is loaded while the layout editor renders the view.
 */
package com.obvovo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obvovo.AttrIds;
import com.obvovo.R;
import com.obvovo.fonts.FontLoader;

public class EditTextFont extends EditText {

    public EditTextFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs, defStyle);
    }

    public EditTextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs, 0);
    }

    /**
     * Built without attributes, this field skips applyFont and keeps the platform's default
     * typeface.
     */
    public EditTextFont(Context context) {
        super(context);
    }

    private void applyFont(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, AttrIds.Styleable.EditTextFont,
                defStyle, 0);
        String fontname = a.getString(0);
        a.recycle();
        if (!isInEditMode()) {
            String fontnameToLoad = fontname != null ? fontname : getResources().getString(R.string.wave_font_klavika_regular);
            Typeface customFont = FontLoader.loadFont(fontnameToLoad, getContext());
            setTypeface(customFont);
        }
    }
}
