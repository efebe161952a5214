/*
 * Button that applies a typeface from a font name read from its XML attributes, falling back to
 * the wave_font_klavika_regular string when none is given; FontLoader turns the name into the
 * Typeface. Loading is skipped in the layout editor.
 */
package com.obvovo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.obvovo.AttrIds;
import com.obvovo.R;
import com.obvovo.fonts.FontLoader;

public class ButtonFont extends Button{

    public ButtonFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs, defStyle);
    }

    public ButtonFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs, 0);
    }

    /**
     * This constructor has no attributes and does not call applyFont, so the button keeps its
     * default typeface.
     */
    public ButtonFont(Context context) {
        super(context);
    }

    private void applyFont(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, AttrIds.Styleable.ButtonFont,
                defStyle, 0);
        String fontname = typedArray.getString(0);
        typedArray.recycle();
        if (!isInEditMode()) {
            String fontnameToLoad = fontname != null ? fontname : getResources().getString(R.string.wave_font_klavika_regular);
            Typeface typeface = FontLoader.loadFont(fontnameToLoad, getContext());
            setTypeface(typeface);
        }
    }
}
