/*
 * Text view that sets its typeface through FontLoader from a font-name attribute, falling back to
 * a default font string resource when the attribute is absent.
 */
package com.obvovo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvovo.AttrIds;
import com.obvovo.R;
import com.obvovo.font.FontLoader;

public class TextViewFont extends TextView {


    public TextViewFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(attrs, defStyleAttr);
    }

    public TextViewFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs, 0);
    }

    /**
     * This constructor applies no font, so the view keeps the system typeface.
     */
    public TextViewFont(Context context) {
        super(context);
    }

    private void applyFont(AttributeSet attrs, int defStyle){
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.TextViewFont, defStyle, 0);

        String fontName = a.getString(0);
        a.recycle();

        // Skipped in the layout editor's edit mode; there the view keeps its default typeface even
        // when a font name is given.
        if (!this.isInEditMode()) {
            if(fontName == null) {
                fontName = getResources().getString(R.string.wave_font_klavika_regular);
            }
            setTypeface(FontLoader.load(fontName, getContext()));
        }
    }


}
