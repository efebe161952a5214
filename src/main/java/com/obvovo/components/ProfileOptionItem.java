/*
 * Inflates the profile_option_item row of icon, title and action icon, filling the icon and title
 * from XML attributes, with the walktrough drawable and string as fallbacks when an attribute is
 * absent.
 */
package com.obvovo.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvovo.R;


public class ProfileOptionItem
        extends LinearLayout {
    public int iconResId = R.drawable.ic_profile_walktrough;
    public int titleResId = R.string.profile_option_walktrough;

    public AppCompatImageView icon;
    public AppCompatImageView actionIcon;
    public TextView titleText;

    public ProfileOptionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indexes 0 and 1 are positions in R.styleable.ProfileOptionItem (poiIcon, poiTitle).
        // Reordering those attributes swaps which one feeds the icon and which the title.
        TypedArray attrsFetcher = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProfileOptionItem, 0, 0);

        // recycle sits in finally so the TypedArray is released even if a lookup throws.
        try {
            iconResId = attrsFetcher.getResourceId(0, iconResId);
            titleResId = attrsFetcher.getResourceId(1, titleResId);
        } finally {
            attrsFetcher.recycle();
        }

        View.inflate(context, R.layout.profile_option_item, this);

        icon = findViewById(R.id.ivImage);
        titleText = findViewById(R.id.tvOption);
        // actionIcon is only looked up here, not given an image.
        actionIcon = findViewById(R.id.ivAction);

        icon.setImageResource(iconResId);
        titleText.setText(titleResId);
    }

    /**
     * Replaces the title set from attributes with a plain string.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }
}
